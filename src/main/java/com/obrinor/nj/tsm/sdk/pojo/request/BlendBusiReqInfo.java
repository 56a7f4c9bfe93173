/*
 * Request data for a combined business call. It extends BaseBusiReqInfo with a sensitive-data
 * string, a card-class flag, an operated card type and an order type.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class BlendBusiReqInfo extends BaseBusiReqInfo{

	/**
     * 卡类表示
     */
    private String flag;
    /**
     * 操作卡类型
     */
    private int    optCardType;
    /**
     * 订单类型
     */
    private int    orderType;

	/**
	 * An opaque string passed through unchanged. Nothing in this class encodes or checks it.
	 */
	private String sensitiveData;
	
	/**
	 * Leaves flag and sensitiveData null, and both int fields at 0, until the setters are called.
	 */
	public BlendBusiReqInfo(){
	    super();
	}
	
    /**
     * Sets the inherited type through setType after super() has run, then stores the remaining
     * four values as given.
     */
    public BlendBusiReqInfo(int type, String sensitiveData, String flag, int optCardType,
                            int orderType) {
        super();
        setType(type);
        this.sensitiveData = sensitiveData;
        this.flag = flag;
        this.optCardType = optCardType;
        this.orderType = orderType;
    }


    public String getSensitiveData() {
		return sensitiveData;
	}

    public void setSensitiveData(String sensitiveData) {
		this.sensitiveData = sensitiveData;
	}


    /**
     * @return  flag
     */
    public String getFlag() {
        return flag;
    }


    /**
     * @param flag  flag
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }


    /**
     * @return  optCardType
     */
    public int getOptCardType() {
        return optCardType;
    }


    /**
     * @param optCardType  optCardType
     */
    public void setOptCardType(int optCardType) {
        this.optCardType = optCardType;
    }


    /**
     * @return  orderType
     */
    public int getOrderType() {
        return orderType;
    }


    /**
     * @param orderType  orderType
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
    
}
