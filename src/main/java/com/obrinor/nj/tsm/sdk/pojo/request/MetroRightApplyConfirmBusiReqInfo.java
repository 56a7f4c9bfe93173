/*
 * Describes a confirmation that carries the same old and new card triples as the apply and cancel
 * requests, plus termCode and orderNo. It has no name, paperCode or redress fields. The
 * constructor sets everything, and the accessors allow single fields to be replaced afterwards.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class MetroRightApplyConfirmBusiReqInfo extends BaseBusiReqInfo {
    private String oldAliasCode;
    private String oldPsgnCode;
    private String oldCardType;
    private String newAliasCode;
    private String newPsgnCode;
    private String newCardType;
    private String termCode;
    private String orderNo;
    
    /**
     * The order is type, then oldAliasCode, oldPsgnCode, oldCardType, then the matching new*
     * triple, then termCode and orderNo. All eight are Strings stored without checks, so the
     * compiler cannot catch a misordered call.
     */
    public MetroRightApplyConfirmBusiReqInfo(int type,
            String oldAliasCode,
            String oldPsgnCode,
            String oldCardType,
            String newAliasCode,
            String newPsgnCode,
            String newCardType,
            String termCode,
            String orderNo)
    {
        // The type is kept by BaseBusiReqInfo through setType, not by this class.
        super.setType(type);
        this.oldAliasCode = oldAliasCode;
        this.oldPsgnCode = oldPsgnCode;
        this.oldCardType = oldCardType;
        this.newAliasCode = newAliasCode;
        this.newPsgnCode = newPsgnCode;
        this.newCardType = newCardType;
        this.termCode = termCode;
        this.orderNo = orderNo;       
    }

    public String getOldAliasCode() {
        return oldAliasCode;
    }

    public void setOldAliasCode(String oldAliasCode) {
        this.oldAliasCode = oldAliasCode;
    }

    public String getOldPsgnCode() {
        return oldPsgnCode;
    }

    public void setOldPsgnCode(String oldPsgnCode) {
        this.oldPsgnCode = oldPsgnCode;
    }

    public String getOldCardType() {
        return oldCardType;
    }

    public void setOldCardType(String oldCardType) {
        this.oldCardType = oldCardType;
    }

    public String getNewAliasCode() {
        return newAliasCode;
    }

    public void setNewAliasCode(String newAliasCode) {
        this.newAliasCode = newAliasCode;
    }

    public String getNewPsgnCode() {
        return newPsgnCode;
    }

    public void setNewPsgnCode(String newPsgnCode) {
        this.newPsgnCode = newPsgnCode;
    }

    public String getNewCardType() {
        return newCardType;
    }

    public void setNewCardType(String newCardType) {
        this.newCardType = newCardType;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }


    

}
