/*
 * Common request parameters for a recharge query, held as strings. The constructor presets the
 * interface name, version, character set, signature algorithm name, signature and orderType.
 * merchantNo and aliasCode stay null until their setters run, and every preset can be overwritten
 * through its setter.
 */
package com.app.yulin.entity;

import java.io.Serializable;

/**
 * 充值通用入参
 */
public class QueryRechargeReq implements Serializable {

    /**
     * 接口名称
     */
    private String interfaceName;
    /**
     * 接口版本号
     */
    private String interfaceVersion;
    /**
     * 字符编码
     */
    private String character;
    /**
     * 签名算法
     */
    private String signAlgorith;
    /**
     * 签名内容
     */
    private String signature;
    /**
     * 商户号
     */
    private String merchantNo;
    /**
     * 别名卡号
     */
    private String aliasCode;
    /**
     * 交易类型
     */
    private String orderType;

    /**
     * No default; this is null until the caller sets it.
     */
    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getSignAlgorith() {
        return signAlgorith;
    }

    public void setSignAlgorith(String signAlgorith) {
        this.signAlgorith = signAlgorith;
    }

    /**
     * Starts as the value preset in the constructor. Nothing in this class computes a signature
     * from the other fields.
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAliasCode() {
        return aliasCode;
    }

    public void setAliasCode(String aliasCode) {
        this.aliasCode = aliasCode;
    }

    public String getOrderType() { return orderType; }

    public void setOrderType(String orderType) { this.orderType = orderType; }

    /**
     * These defaults apply to every new instance; to change one, for example orderType, call its
     * setter after construction.
     */
    public QueryRechargeReq(){
        this.interfaceName = "njcc-service-card";
        this.interfaceVersion = "2.0.0";
        this.character = "UTF-8";
        // Only the algorithm name is stored; no signing happens in this class.
        this.signAlgorith = "SHA256withRSA";
        this.signature = "0000";
        this.orderType="0001";
    }

}
