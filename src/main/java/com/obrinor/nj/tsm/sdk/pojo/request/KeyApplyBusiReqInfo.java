/*
 * Carries uniCode, authCode, eRndB, issueSeq and a repairType with its repairInfo as one request
 * body. The fields are filled by the constructor and exposed through accessors.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class KeyApplyBusiReqInfo extends BaseBusiReqInfo {
	private String uniCode;
	private String authCode;
	private String eRndB;
	private String issueSeq;
	private String repairType;
	private String repairInfo;
	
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
	 * The name geteRndB keeps the bean property name eRndB under JavaBeans introspection.
	 */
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
	public String getRepairType() {
		return repairType;
	}
	public void setRepairType(String repairType) {
		this.repairType = repairType;
	}
	public String getRepairInfo() {
		return repairInfo;
	}
	public void setRepairInfo(String repairInfo) {
		this.repairInfo = repairInfo;
	}
	
	/**
	 * This is the sole constructor. After type, the String arguments go in field order: uniCode,
	 * authCode, eRndB, issueSeq, repairType, repairInfo. The type is stored by the superclass.
	 */
	public KeyApplyBusiReqInfo(int type, String uniCode, String authCode, String eRndB, String issueSeq, String repairType,String repairInfo) {
		super.setType(type);
		this.uniCode = uniCode;
		this.authCode = authCode;
		this.eRndB = eRndB;
		this.issueSeq = issueSeq;
		this.repairType = repairType;
		this.repairInfo = repairInfo;
	}

}
