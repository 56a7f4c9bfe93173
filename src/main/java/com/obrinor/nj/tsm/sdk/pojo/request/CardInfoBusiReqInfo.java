/*
 * Request for card information, holding the inherited type, set via setType, and one
 * sensitive-data string kept as given.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardInfoBusiReqInfo extends BaseBusiReqInfo {

	private String sensitiveData;

	public CardInfoBusiReqInfo(int type, String sensitiveData) {
		super();
		setType(type);
		this.sensitiveData = sensitiveData;
	}

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }
}
