/*
 * Carries the business fields of one cash-withdrawal request. Besides the trade fields, it carries
 * the uniCode, authCode and eRndB values, all kept as strings. The object is filled by its
 * constructor and then exposed through plain accessors. Being a BaseBusiReqInfo, it fits the
 * business slot of ReqInfo.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CashWithdrawDesfireBusiReqInfo extends BaseBusiReqInfo {
	private String uniCode;
	private String authCode;
	private String tradeSeq;
	private String transTime;
	private String eRndB;
	private String inAccCode;
	private String sensitiveData;
    private String inAccType;
	
	/**
	 * All eight business parameters are Strings, so the compiler cannot catch a swap. The order
	 * must be uniCode, authCode, tradeSeq, transTime, eRndB, inAccCode, sensitiveData, inAccType.
	 * The type value goes to the superclass through setType.
	 */
	public CashWithdrawDesfireBusiReqInfo(int type, String uniCode, String authCode,
			 String tradeSeq,String transTime, String eRndB,
			String inAccCode, String sensitiveData,String inAccType) {
		super.setType(type);
		this.uniCode = uniCode;
		this.authCode = authCode;
		this.tradeSeq = tradeSeq;
		this.transTime =transTime;
		this.eRndB = eRndB;
		this.inAccCode = inAccCode;
		this.sensitiveData=sensitiveData;
        this.inAccType=inAccType;
	}
	public String getTradeSeq() {
		return tradeSeq;
	}
	public void setTradeSeq(String tradeSeq) {
		this.tradeSeq = tradeSeq;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getSensitiveData() {
		return sensitiveData;
	}
	public void setSensitiveData(String sensitiveData) {
		this.sensitiveData = sensitiveData;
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
	/**
	 * The lowercase e after get follows the JavaBeans pattern for a property whose second letter
	 * is uppercase. Introspection maps geteRndB to the property eRndB, while getERndB would map to
	 * ERndB.
	 */
	public String geteRndB() {
		return eRndB;
	}
	public void seteRndB(String eRndB) {
		this.eRndB = eRndB;
	}
	public String getInAccCode() {
		return inAccCode;
	}
	public void setInAccCode(String inAccCode) {
		this.inAccCode = inAccCode;
	}

    public String getInAccType() {
        return inAccType;
    }

    public void setInAccType(String inAccType) {
        this.inAccType = inAccType;
    }
}
