/*
 * Bundles uniCode, authCode, eRndB and issueSeq as the business part of a request. It is built in
 * one constructor call and exposed through plain accessors.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class ConsumeKeyBusiReqInfo extends BaseBusiReqInfo {
	private String uniCode;
	private String authCode;
	private String eRndB;
	private String issueSeq;

	/**
	 * There is no no-arg constructor, so every instance is created here. The type goes to
	 * BaseBusiReqInfo through setType, and the four strings are stored unchecked.
	 */
	public ConsumeKeyBusiReqInfo(int type, String uniCode, String authCode,
			String eRndB, String issueSeq) {
		super.setType(type);
		this.uniCode = uniCode;
		this.authCode = authCode;
		this.eRndB = eRndB;
		this.issueSeq = issueSeq;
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
	public String geteRndB() {
		return eRndB;
	}
	public void seteRndB(String eRndB) {
		this.eRndB = eRndB;
	}
	public String getIssueSeq() {
		return issueSeq;
	}
	public void setIssueSeq(String issueSeq) {
		this.issueSeq = issueSeq;
	}


}
