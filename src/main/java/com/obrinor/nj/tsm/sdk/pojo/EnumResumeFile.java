/*
 * Lists seven card-file flags, each pairing a camelCase key string with a two-digit code from "01"
 * to "07". getValue and getCode return these stored strings unchanged.
 */
package com.obrinor.nj.tsm.sdk.pojo;

public enum EnumResumeFile {
    
    /**
     * 属性（主 要用户进行联迩、测试卡等属性标识，罗检卡可根据业务要求进行标识）
     */
    ATTRIBUTION_FLAG("attribution", "01"), 

    /**
     * 卡类标识
     */
    CARD_CLASS_FLAG("cardClass", "02"),

    /**
     * 有效期至标志
     */
    VALID_TERM_FLAG("validTerm", "03"),

    /**
     * 开始启用时间标识
     */
    ENABLE_DATE_FLAG("enableDate", "04"),
    
    /**
     * 社保8域
     */
    SOCIAL_FLAG("social", "05"),
    
    /**
     * 车主卡类型修改标识
     */
    CAR_ACC_CARD_CLASS_MODIFY_FLAG("carAccCardClass", "06"),

    /**
     * 地铁同类型卡 标识
     */
    METRO_RIGHT("metroRight", "07");
    
    /**
     * Key name such as "validTerm". It is separate from the code and is never parsed.
     */
    private String value;
    
    /**
     * Two-character, zero-padded code kept as text rather than a number, for example "03" for
     * VALID_TERM_FLAG.
     */
    private String code;
    
    private EnumResumeFile(String value, String code){
        this.value = value;
        this.code = code;
    }

    /**
     * 获取 value
     * 
     * @return value 
     */
    public String getValue() {
        return value;
    }

    /**
     * 获取 code
     * 
     * @return code 
     */
    public String getCode() {
        return code;
    }
}
