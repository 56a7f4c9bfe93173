/*
 * Holds the DESFire card's files as raw strings and their split fields, all static and shared. The
 * parse methods slice a raw file into its fields at fixed offsets, and the set methods rebuild the
 * raw file from those fields and append a fresh check code, so a read-modify-write runs parse,
 * change fields, then set. Each field takes twice the character count noted beside its
 * declaration, which fits two text characters per byte.
 */
package com.obrinor.nj.tsm.sdk.data;

import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

/**
 * 市民卡 Desfire卡数据
 */
public class CardDataDesfire {

    /** --在耗时的文件（一个扇区）中，可以选择不用，随用随读取 ==*/
    public static String METRO_RIGHTS_INFO="";
    /**
     * These raw file strings have no initializer, so they are null until read; the parse methods
     * test for null before slicing.
     */
    public static String FILE04_RECORDS;//选文件ID：110f
    public static String FILE05_BLACKLIST;//用写权限（12k读 3K写），选文件ID：000f
    public static String FILE01_VALUE_LOADING;//选文件ID：08

    /** --------------常用密钥文件 -------*/
    //open packet
    public static String FILE00_PURSE;//选文件ID：0f  余额长度（20）
    public static String FILE02_PURSE_LINKAGE;//选文件ID：01关联长度（15）

    /* -------内部密钥认证文件 ----------- */
    public static String FILE14_SALE;//选文件ID：0b 发行长度（35）
    public static String FILE15_ISSUER;//选文件ID：0d 长度（42）
    public static String FILE13_HOLDER;//选文件ID：0e 认证长度（26）

    public static String FILE03_SEQUENCE_NUM;//选文件ID：08 长度（20）



    /** data */
    //FILE00_PURSE_Data
    public static String file00_CardBalance="";	//4
    //FILE02_PURSE_Data
    public static String file02_AppID="";	//8
    public static String file02_SubAppID="";	//6
    public static String file02_TransDateTime="";	//7
    public static String file02_TransSquNum="";	//4
    public static String file02_CheckCode="";	//1
    //FILE13_HOLDER_Data
    public static String file13_CertificateType="";	//1
    public static String file13_CertificateCode="";	//24
    //FILE14_SALE_Data
    public static String file14_CardType="";	//3
    public static String file14_SaleEquipmentCode="";	//10
    public static String file14_SaleOperatorCode="";	//5
    public static String file14_StartUpDate="";	//2
    public static String file14_DepositOrCost="";	//5
    public static String file14_OverdraftLimit="";	//3
    public static String file14_SaleValueLodingAgent="";	//3
    public static String file14_CheckCode="";	//1
    //FILE15_ISSUER_Data
    public static String file15_CityCode="";	//3
    public static String file15_VersionNumber="";	//2
    public static String file15_IssuerCode="";	//8
    public static String file15_IssuingOperatorCode="";	//4
    public static String file15_IssuingEquipmentCode="";	//10
    public static String file15_IssuingDate="";	//4
    public static String file15_EngravedNum="";	//12
    public static String file15_AuthenticationCode="";	//8
    public static String file15_InternalNum="";	//10
    public static String file15_CheckCode="";	//1
    //FILE03_SEQUENCE_NUM_Data
    public static String file03_SequenceNumber="";	//4
    // FILE01_VALUE_LOADING_Data
    public static String file01_ValidDate="";	//4
    public static String file01_AccumulativeLoadedValue="";	//4
    public static String file01_LatestLoadingAuthCode="";	//7
    public static String file01_LoadingCounter="";	//2
    public static String file01_LatestValueLoadingAgent="";	//2
    public static String file01_LatestLoadingDateTime="";	//4
    public static String file01_RFU="";	//2
    public static String file01_BalanceAfterLatestLoading="";	//4
    public static String file01_LatestLoadingTerminalCode="";	//4
    public static String file01_LatestLoadingOperatorCode="";	//4
    public static String file01_LatestLoadingValue="";	//4
    public static String file01_CheckCode="";	//1

    // FILE05_BLACKLIST_Data
    public static String file05_BlacklistFalg="";	//1
    public static String file05_TransSquNum="";	//4
    public static String file05_TransDateTime="";	//4
    public static String file05_CompanyID="";	//4
    public static String file05_DeviceID="";	//4
    public static String file05_Reservation="";	//4
    public static String file05_CheckCode="";	//1

    //解析
    public static void parseFile01_Value_Loading(){
        // Parsing runs only for a non-null string longer than 82 characters; shorter input leaves
        // every file01_* field at its previous value.
        if(FILE01_VALUE_LOADING!=null && FILE01_VALUE_LOADING.length()>82){
            int i=0;
            // Offsets advance by each field's width: 8, 8, 14, 4, 4, 8, 4, 8, 8, 8, 8, then 2 for
            // the check code, so the fields end at character 84.
            file01_ValidDate=FILE01_VALUE_LOADING.substring(0,8);
            i+=8;
            file01_AccumulativeLoadedValue=FILE01_VALUE_LOADING.substring(i,i+8);
            i+=8;
            file01_LatestLoadingAuthCode=FILE01_VALUE_LOADING.substring(i,i+14);
            i+=14;
            file01_LoadingCounter=FILE01_VALUE_LOADING.substring(i,i+4);
            i+=4;
            file01_LatestValueLoadingAgent=FILE01_VALUE_LOADING.substring(i,i+4);
            i+=4;
            file01_LatestLoadingDateTime=FILE01_VALUE_LOADING.substring(i,i+8);
            i+=8;
            file01_RFU=FILE01_VALUE_LOADING.substring(i,i+4);
            i+=4;
            file01_BalanceAfterLatestLoading=FILE01_VALUE_LOADING.substring(i,i+8);
            i+=8;
            file01_LatestLoadingTerminalCode=FILE01_VALUE_LOADING.substring(i,i+8);
            i+=8;
            file01_LatestLoadingOperatorCode=FILE01_VALUE_LOADING.substring(i,i+8);
            i+=8;
            file01_LatestLoadingValue=FILE01_VALUE_LOADING.substring(i,i+8);
            i+=8;
            // The check code read here is not reused by setFile01_Value_Loading, which computes a
            // new one.
            file01_CheckCode=FILE01_VALUE_LOADING.substring(i,i+2);
            i+=2;
            // Logs the end offset, 84 when every slice succeeds, so the consumed length can be
            // checked against the raw file.
            LogUtil.d("parseFile01_Value_Loading===:i="+(i));
        }
    }

    public static void setFile01_Value_Loading(){
        // Concatenates in the same order parse uses; an empty or wrong-width field shifts every
        // later offset, so the rebuilt string would no longer parse into the same fields.
        FILE01_VALUE_LOADING=file01_ValidDate+file01_AccumulativeLoadedValue+file01_LatestLoadingAuthCode+
                file01_LoadingCounter+file01_LatestValueLoadingAgent+file01_LatestLoadingDateTime+file01_RFU+
                file01_BalanceAfterLatestLoading+file01_LatestLoadingTerminalCode+file01_LatestLoadingOperatorCode+
                file01_LatestLoadingValue;
        //check_code=================
        FILE01_VALUE_LOADING=FILE01_VALUE_LOADING+ DataChange.getCheckCode(FILE01_VALUE_LOADING);
    }

    public  static void parseFile05_BlackList(){
        // Parsing runs only for a non-null string longer than 40 characters; the fields take 2, 8,
        // 8, 8, 8, 8 and 2 characters, ending at 44.
        if(FILE05_BLACKLIST!=null && FILE05_BLACKLIST.length()>40){
            int i=0;
            file05_BlacklistFalg=FILE05_BLACKLIST.substring(0,2);
            i+=2;
            file05_TransSquNum=FILE05_BLACKLIST.substring(i,i+8);
            i+=8;
            file05_TransDateTime=FILE05_BLACKLIST.substring(i,i+8);
            i+=8;
            file05_CompanyID=FILE05_BLACKLIST.substring(i,i+8);
            i+=8;
            file05_DeviceID=FILE05_BLACKLIST.substring(i,i+8);
            i+=8;
            file05_Reservation=FILE05_BLACKLIST.substring(i,i+8);
            i+=8;
            file05_CheckCode=FILE05_BLACKLIST.substring(i,i+2);
        }
    }

    public static void setFile05_BlackList(){
        // Rebuilds the body in parse order without file05_CheckCode, which is replaced by a
        // freshly computed code.
        FILE05_BLACKLIST = file05_BlacklistFalg+file05_TransSquNum+file05_TransDateTime+file05_CompanyID+file05_DeviceID+file05_Reservation;
        //check_code=================
        FILE05_BLACKLIST=FILE05_BLACKLIST+DataChange.getCheckCode(FILE05_BLACKLIST);
    }

}
