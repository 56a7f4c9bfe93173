/*
 * Carries a card number and a balance, both as strings, and makes them Parcelable. writeToParcel
 * writes cardNumber and then balance. CREATOR reads the same two strings in that order and passes
 * them to the two-argument constructor. Neither value is parsed or validated here.
 */
package com.obrinor.nj.tsm.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class NumberBalanceInfo implements Parcelable{
    
    /**
     * 卡号
     */
    private String cardNumber;
    
    /**
     * 卡中余额
     */
    private String balance;

    /**
     * @return cardNumber
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * @param cardNumber 要设置的 cardNumber
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * @return balance
     */
    public String getBalance() {
        return balance;
    }

    /**
     * @param balance 要设置的 balance
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }
    
    /**
     * Leaves both fields null until the setters are called.
     */
    public NumberBalanceInfo(){
        
    }
    
    public NumberBalanceInfo(String cardNumber, String balance){
        this.cardNumber = cardNumber;
        this.balance = balance;
    }
    
    /**
     * The framework finds this creator by the name CREATOR, and its reading order has to match
     * writeToParcel.
     */
    public static final Parcelable.Creator<NumberBalanceInfo> CREATOR =
                                                                          new Creator<NumberBalanceInfo>() {

                                                                              @Override
                                                                              public NumberBalanceInfo createFromParcel(Parcel source) {
                                                                                  // The first string in the parcel is the card number
                                                                                  // and the second is the balance. For example, an
                                                                                  // object written with ("1234", "50.00") reads back
                                                                                  // as the same pair in the same fields.
                                                                                  String cardNumber = source.readString();
                                                                                  String balance = source.readString();
                                                                                  return new NumberBalanceInfo(cardNumber,balance);
                                                                              }

                                                                              @Override
                                                                              public NumberBalanceInfo[] newArray(int size) {
                                                                                  // Returns an unfilled array of the requested length
                                                                                  // for the framework to populate.
                                                                                  return new NumberBalanceInfo[size];
                                                                              }
                                                                          };

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the contents.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing CREATOR would swap the card number and the balance
        // after a round trip.
        dest.writeString(cardNumber);
        dest.writeString(balance);
    }
}
