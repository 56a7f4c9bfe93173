/*
 * Describes a request that moves from an old card identity to a new one. Each side has an alias
 * code, a psgnCode and a card type. A name, a paperCode, a termCode and an orderNo are added on
 * top. The constructor fills every field at once. The getters and setters then read or replace
 * single values without any cross-field checks.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class MetroRightApplyBusiReqInfo extends BaseBusiReqInfo {
    /**
     * The three old* fields describe the source side and the three new* fields the target side.
     * The two triples are independent, and nothing keeps them consistent.
     */
    private String oldAliasCode;
    private String oldPsgnCode;
    private String oldCardType;
    private String newAliasCode;
    private String newPsgnCode;
    private String newCardType;
    private String name;
    private String paperCode;
    private String termCode;
    private String orderNo;
    
    /**
     * The ten Strings are positional. The order is the old triple (alias, psgn, card type), then
     * the new triple in the same order, then name, paperCode, termCode and orderNo. A call such as
     * (t, a1, p1, c1, a2, p2, c2, n, pc, tc, on) stores a1 in oldAliasCode and a2 in newAliasCode.
     * Swapping the triples compiles without error.
     */
    public MetroRightApplyBusiReqInfo(int type, 
                    String oldAliasCode,
                    String oldPsgnCode,
                    String oldCardType, 
                    String newAliasCode, 
                    String newPsgnCode,
                    String newCardType, 
                    String name, 
                    String paperCode, 
                    String termCode,
                    String orderNo)
    {
        // The type is not a field here; it is passed to BaseBusiReqInfo.setType.
        super.setType(type);
        this.oldAliasCode = oldAliasCode;
        this.oldPsgnCode = oldPsgnCode;
        this.oldCardType = oldCardType;
        this.newAliasCode = newAliasCode;
        this.newPsgnCode = newPsgnCode;
        this.newCardType = newCardType;
        this.name = name;
        this.paperCode = paperCode;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaperCode() {
        return paperCode;
    }

    public void setPaperCode(String paperCode) {
        this.paperCode = paperCode;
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
