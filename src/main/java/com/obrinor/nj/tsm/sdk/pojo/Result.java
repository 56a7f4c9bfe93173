/*
 * Generic outcome holder: opResult says whether an operation succeeded, and returnValue carries an
 * untyped value that the caller must cast.
 */
package com.obrinor.nj.tsm.sdk.pojo;

/**
 * 操作结果：是否成功，成功时带返回值
 */
public class Result {

    private boolean opResult;
    private Object returnValue;

    public boolean getOpResult() {
        return opResult;
    }

    public void setOpResult(boolean opResult) {
        this.opResult = opResult;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }
}
