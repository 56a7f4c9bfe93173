/*
 * Serializable holder for one card's account and holder details, with every value kept as a
 * String, plain getters and setters, and a toString listing all eighteen fields. The boolean
 * constructor chooses the starting state: true seeds the two balances with "0" and most other
 * fields with empty strings, while false (the no-arg default) leaves every field null. Readers of
 * a false-built instance, or of the four fields the true branch skips, must handle null.
 */
package com.app.yulin.entity;

import java.io.Serializable;

public class CardInfo  implements  Serializable {
	
	
	/**
	 * Fixed id so instances serialized earlier still deserialize after compatible field changes;
	 * changing it breaks reading of stored copies.
	 */
	private static final long serialVersionUID = 7604900058874746381L;

	/**
	 * Delegates with false, so an instance from this constructor has only null fields until
	 * setters run.
	 */
	public CardInfo(){
		this(false);
	}
	public CardInfo(boolean flag){
		// cardStatus, setMain, registered and cardcategory are not initialized here and stay null
		// even when flag is true.
		if(flag){
			accBalance ="0";
			cardbalance="0";

			aliasCode ="";
			psgnCode ="";
			cardClass ="";
			custClass ="";
			cardType ="";
			photo ="";
			usrField ="";
			custStatus ="";
			name ="";
			lossStauts ="";
			setPwd ="";
			socialCode ="";
			socialCode ="";
		}
	}
	/**
	 * 别名卡号
	 */
	private String aliasCode;
	/**
	 * 物理卡号
	 */
	private String psgnCode;
	/**
	 * 登记卡标识
	 */
	private String cardClass;
	/**
	 * 乘客等级
	 */
	private String custClass;
	/**
	 * 卡状态
	 */
	private String cardStatus;
	/**
	 * 卡类型
	 */
	private String cardType;
	/**
	 * 物理特征序列号
	 */
	private String usrField;
	/**
	 * 卡片状态
	 */
	private String custStatus;
	/**
	 * 挂失标识
	 */
	private String lossStauts;
	/**
	 * 卡中余额
	 */
	private String accBalance;
	/**
	 * 是否设置支付密码
	 */
	private String setPwd;
	/**
	 * 持卡人姓名
	 */
	private String name;
	/**
	 * 持卡人身份证号
	 */
	private String socialCode;
	/**
	 * 照片
	 */
	private String photo;
	/**
	 * 是否默认卡
	 */
	private String setMain;
	/**
	 * 是否登记
	 */
	private String registered;
	/**
	 * 普通储值卡卡余额
	 */
	private String cardbalance;

	/**
	 * 卡类型/卡种
	 */
	private String cardcategory;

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
	public String getCustClass() {
		return custClass;
	}
	public void setCustClass(String custClass) {
		this.custClass = custClass;
	}
	public String getCardStatus() {
		return cardStatus;
	}
	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getUsrField() {
		return usrField;
	}
	public void setUsrField(String usrField) {
		this.usrField = usrField;
	}
	public String getCustStatus() {
		return custStatus;
	}
	public void setCustStatus(String custStatus) {
		this.custStatus = custStatus;
	}
	public String getLossStauts() {
		return lossStauts;
	}
	public void setLossStauts(String lossStauts) {
		this.lossStauts = lossStauts;
	}
	/**
	 * accBalance and cardbalance are separate balances, both strings. The true constructor sets
	 * both to "0", and nothing here converts them to numbers.
	 */
	public String getAccBalance() {
		return accBalance;
	}
	public void setAccBalance(String accBalance) {
		this.accBalance = accBalance;
	}
	public String getSetPwd() {
		return setPwd;
	}
	public void setSetPwd(String setPwd) {
		this.setPwd = setPwd;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSocialCode() {
		return socialCode;
	}
	public void setSocialCode(String socialCode) {
		this.socialCode = socialCode;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * The accessor pair is named CardCategory while the field is cardcategory; toString also
	 * labels it cardCategory.
	 */
	public String getCardCategory() {
		return cardcategory;
	}
	public void setCardCategory(String cardcategory) {
		this.cardcategory = cardcategory;
	}
	public String getSetMain() {
		return setMain;
	}
	public void setSetMain(String setMain) {
		this.setMain = setMain;
	}
	public String getRegistered() {
		return registered;
	}
	public void setRegistered(String registered) {
		this.registered = registered;
	}
	public String getCardbalance() {
		return cardbalance;
	}
	public void setCardbalance(String cardbalance) {
		this.cardbalance = cardbalance;
	}
	
	@Override
	public String toString() {
		// String concatenation prints null for unset fields, so a no-arg instance shows "=null"
		// for every entry.
		return "CardInfo [aliasCode=" + aliasCode + ", psgnCode=" + psgnCode + ", cardClass=" + cardClass + ", custClass=" + custClass + ", cardStatus=" + cardStatus + ", cardType=" + cardType + ", usrField=" + usrField + ", custStatus=" + custStatus + ", lossStauts=" + lossStauts + ", accBalance=" + accBalance + ", setPwd=" + setPwd + ", name=" + name + ", socialCode=" + socialCode + ", photo=" + photo + ", cardCategory=" + cardcategory + ", setMain=" + setMain + ", registered=" + registered + ", cardbalance=" + cardbalance + "]";
	}

	
}
