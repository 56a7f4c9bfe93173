/*
 * Request for card status, carrying only the inherited type, which is set via setType.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardStatusBusiReqInfo extends BaseBusiReqInfo {

	public CardStatusBusiReqInfo(int type) {
		super();
		setType(type);
	}
}
