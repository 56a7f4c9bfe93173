package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 返回信息的公共外层，与请求的 ReqInfo 对应，business 为具体业务返回
 */
public class RespInfo<T> {
	private String version;				//版本
	private String busiNum;				//业务编号
	private String checkCode;			//校验码
	private String systemNum;			//系统编号
	private String psgnCode;			//商户编号
	private String cityCode;			//城市代码
	private String deviceUnicode;		//设备代码
	private String randomCode;			//随机数
	private String cardType;
	private String aliasCode;
	private T business;

	/**
	 * Only business has a getter. The header fields are filled by parsing but not read here.
	 */
	public T getBusiness() {
		return business;
	}
}
