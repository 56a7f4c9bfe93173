/*
 * Request to cancel a card operation. It is built in one constructor call from the inherited type
 * and ten strings that describe the business kind, card, user city, terminal and order, plus the
 * TAC rewrite details. The constructor only copies these values. No field is validated or
 * defaulted, so any argument passed as null stays null.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardOperCancelBusiReqInfo extends BaseBusiReqInfo {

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
	 * 所属卡类（具体卡类，如老年、残障等）
	 */
	private String cardClass;

	/**
	 * 有效期
	 */
	private String validTerm;

	/**
	 * 终端标识
	 */
	private String termCode;

	/**
	 * 订单号（上游唯一标识）
	 */
	private String orderNo;

	/**
	 * 重写TAC类型 卡补录发行（卡产应用补 录、或产品出现状况节点在制卡环节、 分揖环节发行失败）
	 * 01 :部分发行或应用失败，可进行异地换卡
	 * 02：文件补；
	 * 03：部分发行或应用失败，不可换卡；
	 * 04：制卡或分捡环节查找不到库存数据；
	 */
	private String redressSeq;
	
	/**
	 * 重写TAC时间
	 */
	private String redressTime;

	/**
	 * Ten strings follow type in a fixed positional order. Because all of them are String,
	 * swapping two arguments, such as cardType and aliasCode, still compiles and goes unnoticed at
	 * run time.
	 */
	public CardOperCancelBusiReqInfo(int type, String classify,
			String cardType, String aliasCode, String psgnCode,
			String cardClass, String validTerm, String termCode,
			String orderNo, String redressSeq, String redressTime) {
		super();
		// The type value belongs to BaseBusiReqInfo and is set through its setter, not through a
		// field here.
		super.setType(type);
		this.classify = classify;
		this.cardType = cardType;
		this.aliasCode = aliasCode;
		this.psgnCode = psgnCode;
		this.cardClass = cardClass;
		this.validTerm = validTerm;
		this.termCode = termCode;
		this.orderNo = orderNo;
        // The field notes list codes 01 to 04 for redressSeq, but any string, including null, is
        // accepted.
        this.redressSeq = redressSeq;
		this.redressTime = redressTime;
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


    /**
     * @return redressSeq
     */
    public String getRedressSeq() {
        return redressSeq;
    }

    /**
     * @param redressSeq redressSeq
     */
    public void setRedressSeq(String redressSeq) {
        this.redressSeq = redressSeq;
    }

    /**
     * @return redressTime
     */
    public String getRedressTime() {
        return redressTime;
    }

    /**
     * @param redressTime redressTime
     */
    public void setRedressTime(String redressTime) {
        this.redressTime = redressTime;
    }

}
