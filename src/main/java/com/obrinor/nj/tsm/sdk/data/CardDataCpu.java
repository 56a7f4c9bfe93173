/*
 * Static holders for files read from the CPU card: the raw FID15, FID16, FID17 and FID19 strings,
 * the fields split out of FID15 and FID19, and metro rights information. Nothing here parses or
 * rebuilds these strings, so the split fields agree with the raw ones only if callers fill both.
 */
package com.obrinor.nj.tsm.sdk.data;

/**
 * 浙江通用CPU卡
 */

public class CardDataCpu {

    //FID15 COMMON NODE GROUP
    public static String FID15_COMMON = ""; //专门定义的长度（21）
    /**
     * The fid15_* fields are the pieces of FID15_COMMON; the noted length of 21 is not checked
     * anywhere in this class.
     */
    public static String fid15_AppTypeFalg = "";
    public static String fid15_IssuerFalg = "";
    public static String fid15_EngravedNum="";
    public static String fid15_StartUpDate="";
    public static String fid15_ValidDate="";
    public static String fid15_IssuerFCI="";
    public static String fid15_IssuerAppVersion="";

    //FID16 BASIC INFO GROUP
    public static String FID16_BASIC_INFO="";
    //FID17 MANAGE INFO GROUP
    public static String FID17_MANAGE_INFO="";

    //FID19 MANAGE INFO
    public static String FID19_MANAGE="";//专门定义的长度（38）
    /**
     * The fid19_* fields are the pieces of FID19_MANAGE, whose noted length of 38 is likewise not
     * enforced here.
     */
    public static String fid19_VersionNumber = "";
    public static String fid19_CardType="";
    public static String fid19_SubCardType = "";
    public static String fid19_IssuerCode="";
    public static String fid19_IssuingOperatorCode = "";
    public static String fid19_SaleOperatorCode = "";
    public static String fid19_SaleEquipmentCode="";
    public static String fid19_IssuingEquipmentCode = "";
    public static String fid19_OutCardWay = "";
    public static String fid19_IssuingDate="";
    public static String fid19_SaleValueLodingAgent="";
    public static String fid19_AuthenticationCode = "";
    public static String fid19_InternalNum="";
    public static String fid19_DepositOrCost="";


    //metro complex rights information 公共交通
    public static String METRO_RIGHTS_INFO="";

}
