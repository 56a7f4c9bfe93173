/*
 * Carries the business fields of one request. These are a transaction type, a recharge sequence
 * and time, an outgoing account code and the sensitiveData string. They are all set by the
 * constructor and read back through plain accessors.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CpuMac2BusiReqInfo extends BaseBusiReqInfo {
	private String transType;
	private String rechargeSeq;
	private String rechargeTime;
	private String outAccCode;
	private String sensitiveData;
	

	/**
	 * After type, the five Strings must come in this order: transType, rechargeSeq, rechargeTime,
	 * outAccCode, sensitiveData. Nothing is validated, so nulls are stored as nulls.
	 */
	public CpuMac2BusiReqInfo(int type, String transType, String rechargeSeq,
			String rechargeTime, String outAccCode ,String sensitiveData) {
		super.setType(type);
		this.transType = transType;
		this.rechargeSeq = rechargeSeq;
		this.rechargeTime = rechargeTime;
		this.outAccCode = outAccCode;
		this.sensitiveData=sensitiveData;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getRechargeSeq() {
		return rechargeSeq;
	}
	public void setRechargeSeq(String rechargeSeq) {
		this.rechargeSeq = rechargeSeq;
	}
	public String getRechargeTime() {
		return rechargeTime;
	}
	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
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
