/*
 * Holds the mac2 string of a MAC calculation response, on top of BaseBusiRespInfo.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 计算Mac返回信息
 */
public class CpuMac2BusiRespInfo extends BaseBusiRespInfo  {

	private String  mac2;

	public String getMac2() {
		return mac2;
	}

	public void setMac2(String mac2) {
		this.mac2 = mac2;
	}
	
}
