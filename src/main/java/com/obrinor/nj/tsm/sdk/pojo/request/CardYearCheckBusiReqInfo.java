/*
 * Request for an annual card review, holding the inherited type and nine strings copied in by one
 * constructor without validation. The field notes give expected formats, such as validTerm as
 * YYYYMMDD00 and an order number of at least 18 characters. Nothing in this class enforces those
 * formats.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

/**
 * 请求信息
 */
public class CardYearCheckBusiReqInfo extends BaseBusiReqInfo {

	/**
	 * 业务类型标识（年审）
	 */
	private String classify;

	/**
	 * 所属卡类 (长沙的老年卡)
	 */
	private String cardType;

	/**
	 * 卡别名(公交，地铁、单城市等，具体由后台构造)
	 */
	private String aliasCode;

	/**
	 * 所属用户 城市标识
	 */
	private String psgnCode;

	/**
	 * 卡片数量/区域标识（一期直联格式可传0）
	 */
	private String cityCode;

	/**
	 * 所属卡类（具体卡类，如老年、残障等）
	 */
	private String cardClass;

	/**
	 * 有效期，当前有效期限（QCPS格式下，传YYYYMMDD00）
	 */
	private String validTerm;

	/**
	 * 终端标识
	 */
	private String termCode;

	/**
	 * 订单号（上游唯一标识，不少于18位）
	 */
	private String orderNo;

	/**
	 * Arguments after type follow the field declaration order. All of them are strings, so swapped
	 * values still compile.
	 */
	public CardYearCheckBusiReqInfo(int type, String classify,
			String cardType, String aliasCode, String psgnCode,
			String cityCode, String cardClass, String validTerm,
			String termCode, String orderNo) {
		super();
		// The type is held by the base class and assigned through its setter.
		super.setType(type);
		this.classify = classify;
		this.cardType = cardType;
		this.aliasCode = aliasCode;
		this.psgnCode = psgnCode;
		this.cityCode = cityCode;
		this.cardClass = cardClass;
		this.validTerm = validTerm;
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
