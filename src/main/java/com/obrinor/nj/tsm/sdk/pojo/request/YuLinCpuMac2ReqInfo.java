/*
 * Request payload holding a phone number, card details, recharge figures and paging values, filled
 * through one of three constructors that each set a different subset of the package-private String
 * fields. The two paging constructors overwrite page and row. The eleven-argument constructor sets
 * no paging, so those keep 0 and 10. Accessors keep the underscores, so bean introspection sees
 * properties named exactly like the fields, e.g. getRecharge_amt gives recharge_amt.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

public class YuLinCpuMac2ReqInfo {
    
    /**
     * Starts at 0 and stays 0 only when the eleven-argument constructor (or no setter) is used;
     * the other constructors replace it.
     */
    int page = 0;
    /**
     * Page size of 10 survives only through the eleven-argument constructor, which never touches
     * paging.
     */
    int row = 10;
    String phone_no;
    String card_type;
    String card_no;
    String card_owner;
    String recharge_amt;
    String before_balance;
    String recharge_counter;
    String pay_order_no;
    String process_data;
    String recharge_date;
    String recharge_time;
    
    /**
     * Paged lookup by phone alone; every card and recharge field stays null.
     */
    public YuLinCpuMac2ReqInfo(String phone_no, int page, int row) {
        this.phone_no = phone_no;
        this.page = page;
        this.row = row;
    }
    
    /**
     * Narrows the paged lookup to one card; here card_type comes before card_no, unlike the
     * eleven-argument constructor.
     */
    public YuLinCpuMac2ReqInfo(String phone_no, String card_type, String card_no, int page, int row) {
        this.phone_no = phone_no;
        this.page = page;
        this.row = row;
        this.card_type = card_type;
        this.card_no = card_no;
    }
    
    /**
     * All eleven parameters are Strings, so a swapped pair still compiles; note card_type is ninth
     * here, not second. Amounts, balance and counter are taken as text with no parsing or range
     * check.
     */
    public YuLinCpuMac2ReqInfo(String phone_no,
            String card_no,
            String card_owner,
            String recharge_amt,
            String before_balance,
            String recharge_counter,
            String pay_order_no,
            String process_data,
            String card_type,
            String recharge_date,
            String recharge_time) {
        this.phone_no = phone_no;
        this.card_no = card_no;
        this.card_owner = card_owner;
        this.recharge_amt = recharge_amt;
        this.before_balance = before_balance;
        this.recharge_counter = recharge_counter;
        this.pay_order_no = pay_order_no;
        this.process_data = process_data;
        this.card_type = card_type;
        this.recharge_date = recharge_date;
        this.recharge_time = recharge_time;
    }
    
    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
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

    public String getRecharge_amt() {
        return recharge_amt;
    }

    public void setRecharge_amt(String recharge_amt) {
        this.recharge_amt = recharge_amt;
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

    public String getPay_order_no() {
        return pay_order_no;
    }

    public void setPay_order_no(String pay_order_no) {
        this.pay_order_no = pay_order_no;
    }

    public String getProcess_data() {
        return process_data;
    }

    public void setProcess_data(String process_data) {
        this.process_data = process_data;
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

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
