/*
 * Describes a reversal request. It holds the recharge sequence being referred to, the reversal
 * sequence and time, a flag, two int type codes and the card balance afterwards as a string. Two
 * constructors exist, one with sensitiveData and one without. All fields are plain data reached
 * through getters and setters.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class FlushesBusiReqInfo extends BaseBusiReqInfo {
	private String rechargeSeq;
	private String redressSeqNo;
	private String redressTime;
	private String flag;
	/**
	 * optCardType and redressType are primitive ints, so they cannot be null. Their value is 0
	 * unless a constructor or setter assigns one.
	 */
	private int optCardType;
	private int redressType;
	private String afterCardBalance;
    private String sensitiveData;
	
	/**
	 * This shorter constructor leaves sensitiveData at null. A caller needing it must use the
	 * nine-argument form or call setSensitiveData afterwards.
	 */
	public FlushesBusiReqInfo(int type, String rechargeSeq,
			String redressSeqNo, String redressTime, String flag,
			int optCardType, int redressType, String afterCardBalance) {
		super.setType(type);
		this.rechargeSeq = rechargeSeq;
		this.redressSeqNo = redressSeqNo;
		this.redressTime = redressTime;
		this.flag = flag;
		this.optCardType = optCardType;
		this.redressType = redressType;
		this.afterCardBalance = afterCardBalance;
	}

    /**
     * Does the same as the eight-argument constructor, plus it stores sensitiveData. Keep both
     * bodies in step when a field is added, because neither constructor calls the other.
     */
    public FlushesBusiReqInfo(int type, String rechargeSeq,
            String redressSeqNo, String redressTime, String flag,
            int optCardType, int redressType, String afterCardBalance,String sensitiveData) {
        super.setType(type);
        this.rechargeSeq = rechargeSeq;
        this.redressSeqNo = redressSeqNo;
        this.redressTime = redressTime;
        this.flag = flag;
        this.optCardType = optCardType;
        this.redressType = redressType;
        this.afterCardBalance = afterCardBalance;
        this.sensitiveData = sensitiveData;
    }


	public String getRechargeSeq() {
		return rechargeSeq;
	}

	public void setRechargeSeq(String rechargeSeq) {
		this.rechargeSeq = rechargeSeq;
	}

	public String getRedressSeqNo() {
		return redressSeqNo;
	}

	public void setRedressSeqNo(String redressSeqNo) {
		this.redressSeqNo = redressSeqNo;
	}

	public String getRedressTime() {
		return redressTime;
	}

	public void setRedressTime(String redressTime) {
		this.redressTime = redressTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getOptCardType() {
		return optCardType;
	}

	public void setOptCardType(int optCardType) {
		this.optCardType = optCardType;
	}

	public int getRedressType() {
		return redressType;
	}

	public void setRedressType(int redressType) {
		this.redressType = redressType;
	}

	public String getAfterCardBalance() {
		return afterCardBalance;
	}

	public void setAfterCardBalance(String afterCardBalance) {
		this.afterCardBalance = afterCardBalance;
	}

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }
	

}
