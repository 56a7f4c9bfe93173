/*
 * Serializable order record mapped by Gson. The @SerializedName alternates let one class read two
 * JSON shapes, for example the order number under orderseq or orderno and the amount under
 * transamt or orderamt; Gson writes the primary names back out. invoiceStatus is held as a string,
 * and three string constants commented as make, download and show invoice sit beside it.
 */
package com.app.yulin.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FastOrder  implements Serializable {

    /**
     * 制票
     */
    public static final String STATUS_MAKE_INVOICE = "0";
    /**
     * 下载发票
     */
    public static final String STATUS_DOWNLOAD_INVOICE = "1";
    /**
     * 显示发票
     */
    public static final String STATUS_SHOW_INVOICE = "2";

    /**
     * 开票状态
     */
    private String invoiceStatus;

    /**
     * Fixed id so stored serialized orders stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 9119481748238399661L;
    /**
     * 商户订单号
     */
    @SerializedName(value = "orderseq", alternate = "orderno")
    private String orderseq;
    /**
     * 交易时间
     */
    @SerializedName(value = "transtime", alternate = "ordertime")
    private String transtime;
    /**
     * 交易金额
     */
    @SerializedName(value = "transamt", alternate = "orderamt")
    private String transamt;
    /**
     * 卡唯一标识（符）
     */
    @SerializedName(value = "cdtalias", alternate = "aliascode")
    private String cdtalias;
    /**
     * 完成时间
     */
    private String completetime;
    /**
     * 订单状态
     */
    private String orderstatus;
    /**
     * 支付方账户标识（符）
     */
    @SerializedName(value = "payalias", alternate = "mstaliascode")
    private String payalias;

    /**
     * 订单类型
     */
    private String orderType;

    /**
     * invoiceStatus has no SerializedName, so Gson maps it only from a JSON key spelled exactly
     * invoiceStatus.
     */
    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getPayalias() {
        return payalias;
    }

    public void setPayalias(String payalias) {
        this.payalias = payalias;
    }

    /**
     * Filled from orderseq or orderno. If a JSON object carries both keys, Gson keeps the one that
     * appears last.
     */
    public String getOrderseq() {
        return orderseq;
    }

    public void setOrderseq(String orderseq) {
        this.orderseq = orderseq;
    }

    public String getTranstime() {
        return transtime;
    }

    public void setTranstime(String transtime) {
        this.transtime = transtime;
    }

    /**
     * The amount stays the raw string from transamt or orderamt; no unit conversion happens here.
     */
    public String getTransamt() {
        return transamt;
    }

    public void setTransamt(String transamt) {
        this.transamt = transamt;
    }

    public String getCdtalias() {
        return cdtalias;
    }

    public void setCdtalias(String cdtalias) {
        this.cdtalias = cdtalias;
    }

    public String getCompletetime() {
        return completetime;
    }

    public void setCompletetime(String completetime) {
        this.completetime = completetime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    /**
     * orderType, like completetime and orderstatus, has only one JSON name.
     */
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    @Override
    public String toString() {
        // Prints six fields; invoiceStatus, payalias and orderType are left out.
        return "FastOrder [orderseq=" + orderseq + ", transtime=" + transtime + ", transamt=" + transamt + ", cdtalias=" + cdtalias
                + ", completetime=" + completetime + ",orderstatus = " + orderstatus+"]";
    }
}
