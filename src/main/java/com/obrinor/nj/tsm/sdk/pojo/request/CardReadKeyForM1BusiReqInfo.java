/*
 * Request to read an M1 card key for a sector. It holds the inherited type plus alias, user city,
 * unique card number, authorization code, issue number and sector index, all as strings.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardReadKeyForM1BusiReqInfo extends BaseBusiReqInfo {


	/**
	 * 卡别名(公交，地铁、单城市等，具体由后台构造)
	 */
	private String aliasCode;

	/**
	 * 所属用户 城市标识
	 */
	private String psgnCode;

	/**
	 * 卡唯一序号
	 */
	private String uniCode;

	/**
	 * 身份授权码
	 */
	private String authCode;

	/**
	 * 发行标识号
	 */
	private String issueSeq;

	/**
	 * 磁道索引（M1卡相应密钥）
	 */
	private String sectorCode;

	/**
	 * Six strings follow type in the order shown and are stored without checks. With no no-arg
	 * constructor, every instance starts with all fields assigned, though any of them may be null.
	 */
	public CardReadKeyForM1BusiReqInfo(int type, String aliasCode,
			String psgnCode, String uniCode, String authCode, String issueSeq,
			String sectorCode) {
		super();
		super.setType(type);
		this.aliasCode = aliasCode;
		this.psgnCode = psgnCode;
		this.uniCode = uniCode;
		this.authCode = authCode;
		this.issueSeq = issueSeq;
		this.sectorCode = sectorCode;
	}

	public String getAliasCode() {
		return aliasCode;
	}

	public void setAliasCode(String aliasCode) {
		this.aliasCode = aliasCode;
	}

	public String getPsgnCode() {
		return psgnCode;
	}

	public void setPsgnCode(String psgnCode) {
		this.psgnCode = psgnCode;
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

	public String getIssueSeq() {
		return issueSeq;
	}

	public void setIssueSeq(String issueSeq) {
		this.issueSeq = issueSeq;
	}

	public String getSectorCode() {
		return sectorCode;
	}

	public void setSectorCode(String sectorCode) {
		this.sectorCode = sectorCode;
	}
}
