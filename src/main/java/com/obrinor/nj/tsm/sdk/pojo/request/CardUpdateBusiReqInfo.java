/*
 * Request to update cardholder data. It holds the inherited type and eleven strings, including the
 * holder's name and ID document number. These are passed positionally to a single constructor and
 * stored without checks.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardUpdateBusiReqInfo extends BaseBusiReqInfo {

	/**
	 * 业务类型标识（03：卡产资料维护；）
	 */
	private String classify;

	/**
	 * 所属卡类 (25：居民卡)
	 */
	private String cardType;

	/**
	 * 卡别名
	 */
	private String aliasCode;

	/**
	 * 所属用户 城市标识
	 */
	private String psgnCode;

	/**
	 * 卡片数量/区域标识（直连格式，传0即可）
	 */
	private String cityCode;

	/**
	 * 所属卡类（具体卡类，如老年、残障等）
	 */
	private String cardClass;

	/**
	 * 有效期
	 */
	private String validTerm;

	/**
	 * 卡用户名
	 */
	private String name;

	/**
	 * 证件号码
	 */
	private String paperCode;

	/**
	 * 终端标识
	 */
	private String termCode;

	/**
	 * 订单号（上游唯一标识）
	 */
	private String orderNo;

	/**
	 * Eleven strings follow type. cityCode sits between psgnCode and cardClass, and name comes
	 * before paperCode, so passing arguments out of order compiles silently.
	 */
	public CardUpdateBusiReqInfo(int type, String classify, String cardType,
			String aliasCode, String psgnCode, String cityCode,
			String cardClass, String validTerm, String name, String paperCode,
			String termCode, String orderNo) {
		super();
		// The type value is kept in the base class and set through its setter.
		super.setType(type);
		this.classify = classify;
		this.cardType = cardType;
		this.aliasCode = aliasCode;
		this.psgnCode = psgnCode;
		// The field notes say cityCode should be 0 for the direct-connection format, but the
		// constructor stores whatever value it receives.
		this.cityCode = cityCode;
		this.cardClass = cardClass;
		this.validTerm = validTerm;
		this.name = name;
		this.paperCode = paperCode;
		this.termCode = termCode;
		this.orderNo = orderNo;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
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

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCardClass() {
		return cardClass;
	}

	public void setCardClass(String cardClass) {
		this.cardClass = cardClass;
	}

	public String getValidTerm() {
		return validTerm;
	}

	public void setValidTerm(String validTerm) {
		this.validTerm = validTerm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPaperCode() {
		return paperCode;
	}

	public void setPaperCode(String paperCode) {
		this.paperCode = paperCode;
	}

	public String getTermCode() {
		return termCode;
	}

	public void setTermCode(String termCode) {
		this.termCode = termCode;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
