/*
 * Wraps one business payload in a set of common header strings. The payload is typed by T, which
 * must extend BaseBusiReqInfo, so any of the request classes alongside can fill the business slot.
 * Nothing is set in a constructor. Every field starts as null until its setter is called, and no
 * field depends on another.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

/**
 * The bound on T lets getBusiness return the concrete request class without a cast.
 */
public class ReqInfo<T extends BaseBusiReqInfo> {
	private String version;				//版本
	private String busiNum;				//业务编号
	private String checkCode;			//校验码
	private String systemNum;			//系统编号
	private String psgnCode;			//商户编号
	private String cityCode;			//城市代码
	private String deviceUnicode;		//设备代码
	private String randomCode;			//随机数
	/**
	 * cardType and aliasCode sit in the header beside the other identifiers. They are separate
	 * from the old and new card fields carried by some business payloads.
	 */
	private String cardType;
	private String aliasCode;
	/**
	 * business stays null until setBusiness is called, and getBusiness returns whatever was last
	 * set.
	 */
	private T business;
	public T getBusiness() {
		return business;
	}
	public void setBusiness(T business) {
		this.business = business;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getBusiNum() {
		return busiNum;
	}
	public void setBusiNum(String busiNum) {
		this.busiNum = busiNum;
	}
	public String getCheckCode() {
		return checkCode;
	}
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	public String getSystemNum() {
		return systemNum;
	}
	public void setSystemNum(String systemNum) {
		this.systemNum = systemNum;
	}

	public String getPsgnCode() {
		return psgnCode;
	}
	public void setPsgnCode(String psgnCode) {
		this.psgnCode = psgnCode;
	}
	public String getAliasCode() {
		return aliasCode;
	}
	public void setAliasCode(String aliasCode) {
		this.aliasCode = aliasCode;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getDeviceUnicode() {
		return deviceUnicode;
	}
	public void setDeviceUnicode(String deviceUnicode) {
		this.deviceUnicode = deviceUnicode;
	}
	public String getRandomCode() {
		return randomCode;
	}
	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	
}
