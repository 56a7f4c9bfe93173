/*
 * Request to confirm a card operation. It holds the inherited type plus six strings for business
 * kind, base card type, card alias, user city, terminal and order number, all copied by the
 * constructor without checks.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardOperConfirmBusiReqInfo extends BaseBusiReqInfo {

	/**
	 * 业务类型标识（发卡、应用、挂失）
	 */
	private String classify;

	/**
	 * 所属卡类 (基础卡类型，如居民卡、应用卡等)
	 */
	private String cardType;

	/**
	 * 卡别名(公交，地铁、单城市等)
	 */
	private String aliasCode;

	/**
	 * 所属用户 城市标识
	 */
	private String psgnCode;

	/**
	 * 终端标识
	 */
	private String termCode;

	/**
	 * 订单号（上游唯一标识）
	 */
	private String orderNo;

	/**
	 * Shares its leading fields with the cancel request but has no card class, validity or TAC
	 * rewrite data. Arguments are positional and all strings, so mixed-up values still compile.
	 */
	public CardOperConfirmBusiReqInfo(int type, String classify,
			String cardType, String aliasCode, String psgnCode,
			String termCode, String orderNo) {
		super();
		// The type is stored in the base class through its setter.
		super.setType(type);
		this.classify = classify;
		this.cardType = cardType;
		this.aliasCode = aliasCode;
		this.psgnCode = psgnCode;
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
