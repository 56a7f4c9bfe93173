/*
 * Carries the business fields of one recharge request. It holds uniCode, authCode and eRndB
 * together with the transaction type, the outgoing account and sensitiveData. The fields are
 * filled by the constructor and later read or changed through accessors.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class DesfireRechargeBusiReqInfo extends BaseBusiReqInfo {
	private String uniCode;
	private String authCode;
	private String transType;
	private String eRndB;
	private String outAccCode;
	private String sensitiveData;
	

	/**
	 * The six String parameters are positional and share one type. Swapping authCode with
	 * transType, for example, compiles but stores the values in the wrong fields. The type is
	 * passed up through setType.
	 */
	public DesfireRechargeBusiReqInfo(int type, String uniCode, String authCode,
			String transType, String eRndB, String outAccCode,
			String sensitiveData) {
		super.setType(type);
		this.uniCode = uniCode;
		this.authCode = authCode;
		this.transType = transType;
		this.eRndB = eRndB;
		this.outAccCode = outAccCode;
		this.sensitiveData=sensitiveData;

	}
	public String getUniCode() {
		return uniCode;
	}
	public void setUniCode(String uniCode) {
		this.uniCode = uniCode;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	/**
	 * The getter keeps the lowercase e so that bean introspection yields the property name eRndB.
	 */
	public String geteRndB() {
		return eRndB;
	}
	public void seteRndB(String eRndB) {
		this.eRndB = eRndB;
	}
	public String getOutAccCode() {
		return outAccCode;
	}
	public void setOutAccCode(String outAccCode) {
		this.outAccCode = outAccCode;
	}
	public String getSensitiveData() {
		return sensitiveData;
	}
	public void setSensitiveData(String sensitiveData) {
		this.sensitiveData = sensitiveData;
	}


}
