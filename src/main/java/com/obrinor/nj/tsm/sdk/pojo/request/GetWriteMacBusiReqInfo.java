/*
 * Pairs a challenge string with sensitiveData as the business part of a request. The type is set
 * once through the constructor.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class GetWriteMacBusiReqInfo extends BaseBusiReqInfo {
	
	private String challenge;
    private String sensitiveData;

    
	public String getChallenge() {
		return challenge;
	}
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }

    /**
     * This is the only constructor, so type, challenge and sensitiveData must all be supplied
     * together, even if null.
     */
    public GetWriteMacBusiReqInfo(int type, String challenge, String sensitiveData) {
        super.setType(type);
        this.challenge = challenge;
        this.sensitiveData = sensitiveData;
    }
}
