/*
 * Carries the business fields of one cash-withdrawal request. Callers set the fields once through
 * the constructor and can read or replace them later through plain getters and setters. Because it
 * extends BaseBusiReqInfo, it can fill the business slot of the generic ReqInfo wrapper.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CashWithdrawCpuBusiReqInfo extends BaseBusiReqInfo {
	private String tradeSeq;
	private String transTime;
	private String inAccCode;
	private String sensitiveData;
    private String inAccType;
	

	/**
	 * The int type is not kept in this class but handed to the inherited setType. The strings are
	 * stored exactly as passed, with no checks, so null or empty values go through unchanged.
	 */
	public CashWithdrawCpuBusiReqInfo(int type, String tradeSeq,
			String transTime, String inAccCode, String sensitiveData, String inAccType) {
		super.setType(type);
		this.tradeSeq = tradeSeq;
		this.transTime = transTime;
		this.inAccCode=inAccCode;
		this.sensitiveData=sensitiveData;
		this.inAccCode=inAccCode;
        this.inAccType=inAccType;

	}
	public void setInAccCode(String inAccCode) {
		this.inAccCode = inAccCode;
	}

	public String getInAccCode() {
		return inAccCode;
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

    public String getInAccType() {
        return inAccType;
    }

    public void setInAccType(String inAccType) {
        this.inAccType = inAccType;
    }
}
