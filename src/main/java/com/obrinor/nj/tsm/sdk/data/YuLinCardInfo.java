/*
 * Serializable carrier of card number, balance, start and end dates, owner and type as strings,
 * set and read through paired getters and setters so it can be passed between components. No
 * serialVersionUID is declared, so Java derives one from the class shape and changing the fields
 * breaks reading of older serialized instances.
 */
package com.obrinor.nj.tsm.sdk.data;

import java.io.Serializable;

/**
 * 市民通卡信息，传输用
 *
 */
public class YuLinCardInfo implements Serializable{
     /**
      * Fields are package-private, so classes in this package can bypass the setters.
      */
     String card_inner_no;
     String card_balance;
     String start_date;
     String end_date;
     String card_owner;
     String card_type;

    public String getCard_inner_no() {
        return card_inner_no;
    }

    public void setCard_inner_no(String card_inner_no) {
        this.card_inner_no = card_inner_no;
    }

    public String getCard_balance() {
        return card_balance;
    }

    public void setCard_balance(String card_balance) {
        this.card_balance = card_balance;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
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
}
