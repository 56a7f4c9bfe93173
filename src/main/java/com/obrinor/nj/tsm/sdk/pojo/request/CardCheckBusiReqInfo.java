/*
 * Request for a card check: the inherited type, set through setType, plus one sensitive-data
 * string stored exactly as passed.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class CardCheckBusiReqInfo extends BaseBusiReqInfo {

    private String sensitiveData;

	public CardCheckBusiReqInfo(int type, String sensitiveData) {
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
