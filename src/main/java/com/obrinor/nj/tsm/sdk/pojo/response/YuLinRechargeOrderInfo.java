/*
 * Serializable record of one recharge, used as the element type of the recharge query result, with
 * card, owner, timing, amount, payment and recharge status, balance, counter, phone, remark and
 * process fields. Every field is a String with a plain getter and setter and no checks. Several
 * names match those in YuLinCpuMac2ReqInfo, e.g. card_no and recharge_amt.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

import java.io.Serializable;

/**
 * 充值记录实体
 */
public class YuLinRechargeOrderInfo implements Serializable {

    /**
     * Fixed UID keeps earlier serialized instances readable after compatible edits; changing it
     * makes Java serialization reject old streams with InvalidClassException.
     */
    private static final long serialVersionUID = 6623539919150741735L;
    /**
     * Fields are package-private, so code in this package can skip the accessors; amounts, balance
     * and counter being Strings means no numeric format is enforced.
     */
    String id;
    String card_no;
    String card_owner;
    String card_type;
    String recharge_date;
    String recharge_time;
    String recharge_amt;
    String pay_order_no;
    /**
     * Pay status and recharge status are two independent strings; nothing here ties one to the
     * other.
     */
    String pay_status;
    String recharge_status;
    String before_balance;
    String recharge_counter;
    String phone_no; 
    String remark; 
    String process_data;
    String center_sequence;
    /**
     * Kept as a String rather than a boolean; any text is accepted.
     */
    String is_correct;
    /**
     * The accessors getOrg_cardNo and setOrg_cardNo keep this mixed naming, so bean introspection
     * sees the property as org_cardNo and renaming needs field and both accessors changed
     * together.
     */
    String org_cardNo;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getCard_owner() {
        return card_owner;
    }

    public void setCard_owner(String card_owner) {
        this.card_owner = card_owner;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getRecharge_date() {
        return recharge_date;
    }

    public void setRecharge_date(String recharge_date) {
        this.recharge_date = recharge_date;
    }

    public String getRecharge_time() {
        return recharge_time;
    }

    public void setRecharge_time(String recharge_time) {
        this.recharge_time = recharge_time;
    }

    public String getRecharge_amt() {
        return recharge_amt;
    }

    public void setRecharge_amt(String recharge_amt) {
        this.recharge_amt = recharge_amt;
    }

    public String getPay_order_no() {
        return pay_order_no;
    }

    public void setPay_order_no(String pay_order_no) {
        this.pay_order_no = pay_order_no;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getRecharge_status() {
        return recharge_status;
    }

    public void setRecharge_status(String recharge_status) {
        this.recharge_status = recharge_status;
    }

    public String getBefore_balance() {
        return before_balance;
    }

    public void setBefore_balance(String before_balance) {
        this.before_balance = before_balance;
    }

    public String getRecharge_counter() {
        return recharge_counter;
    }

    public void setRecharge_counter(String recharge_counter) {
        this.recharge_counter = recharge_counter;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProcess_data() {
        return process_data;
    }

    public void setProcess_data(String process_data) {
        this.process_data = process_data;
    }

    public String getCenter_sequence() {
        return center_sequence;
    }

    public void setCenter_sequence(String center_sequence) {
        this.center_sequence = center_sequence;
    }

    public String getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(String is_correct) {
        this.is_correct = is_correct;
    }

    public String getOrg_cardNo() {
        return org_cardNo;
    }

    public void setOrg_cardNo(String org_cardNo) {
        this.org_cardNo = org_cardNo;
    }

}
