/*
 * Read-only shared fields of business replies, filled by deserialization since there are no
 * setters or constructor arguments. Callers check operationResult for success and read
 * operationDes for the reason.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 业务返回信息的父类：operationResult 为 "10000" 表示成功，aliasCode 与 randomCode 用于解密敏感数据
 */
public class BaseBusiRespInfo {

    private String operationResult;
    private String operationDes;
    private String aliasCode;
    private String randomCode;

    public String getOperationResult() {
        return operationResult;
    }

    public String getOperationDes() {
        return operationDes;
    }

    public String getAliasCode() {
        return aliasCode;
    }

    public String getRandomCode() {
        return randomCode;
    }
}
