/*
 * Static values for the M1 card: a two-character string per sector from 0 to 15, key slots S0Key
 * to S15Key, three block strings for sector 0, and identity fields. Nothing here reads, checks or
 * links these values; callers fill and use them.
 */
package com.obrinor.nj.tsm.sdk.data;

/**
 * 市民通用M1卡
 *
 */
public class CardDataM1 {

    /**
     * Each sector string is set on its own and is not derived from the sector number.
     */
    public static String SECTOR0="00";// 0扇区，4块
    public static String SECTOR1="10";// 1扇区，4块
    public static String SECTOR2="01";// 2扇区，4块
    public static String SECTOR3="04";// 3扇区，3块

    public static String SECTOR10="22";
    public static String SECTOR11="28";
    public static String SECTOR12="30";
    public static String SECTOR13="31";
    public static String SECTOR14="11";
    public static String SECTOR15="12";


    /** S0区数据 */
    public static String S0B0="";
    public static String S0B1="";
    public static String S0B2="";

    /**
     * SECTOR4, SECTOR5 and SECTOR6 hold the same string, so a lookup by that value cannot tell
     * these sectors apart.
     */
    public static String SECTOR4="03";				//4扇区，4块
    public static String SECTOR5="03";				//5扇区，4块
    public static String SECTOR6="03";				//6扇区，4块
    public static String SECTOR7="20";				//7扇区，4块
    public static String SECTOR8="21";				//8扇区，4块
    public static String SECTOR9="27";				//9扇区，4块
    public static String S8Key="";

    /** S0区KEY */
    public static String S0Key="";


    public static String S9Key="";
    public static String S10Key="";
    public static String S11Key="";
    public static String S12Key="";
    public static String S13Key="";
    public static String S14Key="";
    public static String S15Key="";
    public static String S1Key="";
    public static String S2Key="";
    public static String S3Key="";
    public static String S4Key="";
    public static String S5Key="";
    public static String S6Key="";
    public static String S7Key="";

    /**
     * issueSeq, psgnCode and aliasCode repeat names found in CardDataCommon but are separate
     * fields; writing one does not update the other.
     */
    public static String uniCode="";
    public static String issueSeq="";
    public static String psgnCode="";
    public static String aliasCode="";
    public static String sectorCode="";
    public static String authCode="";
}
