package com.obrinor.nj.tsm.sdk.interfaces;

/**
 * Callback for the outcome of a card operation; each business call is expected to end in exactly
 * one of onSuccess or onFail. T names what the caller expects; the result still arrives as a String.
 */
public interface NanJingCardCallback<T> {

    /**
     * 业务操作成功后调用方法
     * 
     * @param result 业务操作结果信息
     */
    void onSuccess(String result);
    
    /**
     * 业务操作失败后调用方法
     * 
     * @param errCode 错误码
     * @param e 异常
     */
    void onFail(int errCode, Exception e);

}
