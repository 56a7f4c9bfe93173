/*
 * M1 balance change response adding a sensitiveData string to BaseBusiRespInfo, passed through
 * unchanged.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * M1卡余额修改，KMC2.0平台返回信息
 */
public class GetWriteMacBusiRespInfo extends BaseBusiRespInfo {
	private String sensitiveData;

	public String getSensitiveData() {
		return sensitiveData;
	}

	public void setSensitiveData(String sensitiveData) {
		this.sensitiveData = sensitiveData;
	}
}
