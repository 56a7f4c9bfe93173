/*
 * Shared static fields that hold the working data of the card currently handled, whatever its
 * type: type selector, serial and check codes, balances before and after a transaction, identity,
 * status and terminal values. Fields start as empty or fixed default strings, so readers see those
 * defaults until some caller fills them, and values stay from one card to the next until
 * overwritten.
 */
package com.obrinor.nj.tsm.sdk.data;

/**
 * 市民卡通用数据
 */

public class CardDataCommon {
    /** 卡类型：UNKNOWNTYPE、DESFIRE、CPU */
    public static int CARD_TYPE = 0;
    /**
     * CARD_TYPE is compared against these three values, and 0 (UNKNOWNTYPE) is also its starting
     * value.
     */
    public static final int UNKNOWNTYPE=0;
    public static final int DESFIRE=1;
    public static final int CPU=2;

    public static String initDatades="";

    /** 流水号*/
    public static String systemNum="";

    /** 命令或状态代码 */
    public static String checkCode="";

    /**城市代码*/
    public static String cityCode="";

    /**交易金额*/
    public static String rechargeValue="00000000";
    public static String oldBalance="";//操作前余额

    /**ASN号 */
    public static String cardCheckCode="";

    /**余额 */
    public static String CARD_balance="";
    /**
     * Starts as eight zero digits, like rechargeValue, rather than empty like CARD_balance.
     */
    public static String CARD_Desfire_balance = ("00000000");
    /**交易后的余额 */
    public static String transAfterBalance;
    /**卡种类*/
    public static String classify="";

    /**票卡种类主类*/
    public static String cardType="";
    /**
     * The old* fields keep the previous cardType, psgnCode and aliasCode beside the current ones;
     * nothing here copies one into the other.
     */
    public static String oldCardType="";

    public static String psgnCode="";
    public static String oldPsgnCode="";
    public static String aliasCode="";
    public static String oldAliasCode="";

    /**交易前的余额 */
    public static String beforeBalance="";

    /**显示余额 */
    public static String newBalance="";

    //充值终端机器唯一标识
    public static String deviceUnicode="0000000000";

    /**
     * Unlike most fields these start with fixed non-empty strings, so a caller that never sets
     * them sends those defaults.
     */
    public static String randomCode="01256789";

    public static String version="33";
    public static String rechargeNu="00000000000000";
    public static String busiNum="";
    public static String cardStatus="";
    public static String creditCount="";

    //卡唯一标识UID
    public static String CARD_UID="";
    public static String CARD_cardNumber="";
    public static String issueSeq="";
    public static String rechargeSeq="";
    public static String ValidDate="20990101";
    public static String expirationDate="";
    public static String enableDate="";	//有效期
    public static String lossStatus="";	//挂失状态
    public static String cardClass="";	//票卡类别
    public static String attribution="";	//地理区域别
    public static String cardIssuerCode="";	//发卡方标识

}
