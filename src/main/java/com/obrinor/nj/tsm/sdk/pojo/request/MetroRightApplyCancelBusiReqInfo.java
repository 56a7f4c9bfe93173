/*
 * Describes a cancellation that mirrors MetroRightApplyBusiReqInfo's old and new card triples. It
 * drops name and paperCode, and adds a redressSeq and redressTime alongside termCode and orderNo.
 * Every value is set in the constructor and exposed through plain accessors.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class MetroRightApplyCancelBusiReqInfo extends BaseBusiReqInfo
{
    private String oldAliasCode;
    private String oldPsgnCode;
    private String oldCardType;
    private String newAliasCode;
    private String newPsgnCode;
    private String newCardType;
    
    /**
     * termCode and orderNo are declared before redressSeq and redressTime, but the constructor
     * takes them in the reverse order.
     */
    private String termCode;
    private String orderNo;
    private String redressSeq;
    private String redressTime;
    
    /**
     * The argument order after the two triples is redressSeq, redressTime, termCode, orderNo,
     * which differs from the field declaration order. For example, passing (…, "R1", "T1", "TC",
     * "O1") sets redressSeq to R1 and termCode to TC. All these parameters are Strings, so a
     * misordered call still compiles.
     */
    public MetroRightApplyCancelBusiReqInfo(int type,
            String oldAliasCode,
            String oldPsgnCode,
            String oldCardType, 
            String newAliasCode, 
            String newPsgnCode,
            String newCardType, 
            String redressSeq, 
            String redressTime, 
            String termCode,
            String orderNo)
    {
        // The type goes to the superclass's setType. The remaining assignments store the arguments
        // unchanged.
        super.setType(type);
        this.oldAliasCode = oldAliasCode;
        this.oldPsgnCode = oldPsgnCode;
        this.oldCardType = oldCardType;
        this.newAliasCode = newAliasCode;
        this.newPsgnCode = newPsgnCode;
        this.newCardType = newCardType;
        this.termCode = termCode;
        this.orderNo = orderNo;
        this.redressSeq = redressSeq;
        this.redressTime = redressTime;
    }

    

    public String getOldAliasCode()
    {
        return oldAliasCode;
    }


    public void setOldAliasCode(String oldAliasCode)
    {
        this.oldAliasCode = oldAliasCode;
    }


    public String getOldPsgnCode()
    {
        return oldPsgnCode;
    }


    public void setOldPsgnCode(String oldPsgnCode)
    {
        this.oldPsgnCode = oldPsgnCode;
    }


    public String getOldCardType()
    {
        return oldCardType;
    }


    public void setOldCardType(String oldCardType)
    {
        this.oldCardType = oldCardType;
    }


    public String getNewAliasCode()
    {
        return newAliasCode;
    }


    public void setNewAliasCode(String newAliasCode)
    {
        this.newAliasCode = newAliasCode;
    }


    public String getNewPsgnCode()
    {
        return newPsgnCode;
    }


    public void setNewPsgnCode(String newPsgnCode)
    {
        this.newPsgnCode = newPsgnCode;
    }


    public String getNewCardType()
    {
        return newCardType;
    }


    public void setNewCardType(String newCardType)
    {
        this.newCardType = newCardType;
    }


    public String getTermCode()
    {
        return termCode;
    }


    public void setTermCode(String termCode)
    {
        this.termCode = termCode;
    }


    public String getOrderNo()
    {
        return orderNo;
    }


    public void setOrderNo(String orderNo)
    {
        this.orderNo = orderNo;
    }


    public String getRedressSeq()
    {
        return redressSeq;
    }


    public void setRedressSeq(String redressSeq)
    {
        this.redressSeq = redressSeq;
    }


    public String getRedressTime()
    {
        return redressTime;
    }


    public void setRedressTime(String redressTime)
    {
        this.redressTime = redressTime;
    }

    
}
