/*
 * Holds a transaction number and a last bus-card record as strings, and makes them Parcelable so
 * they can be passed between Android components. writeToParcel writes lastBusiRecord first and
 * tranNumber second. CREATOR reads the two strings back in that same order and passes them to the
 * two-argument constructor. The writer, the reader and the constructor's argument order must
 * therefore stay in step.
 */
package com.obrinor.nj.tsm.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LastRecordInfo implements Parcelable {
    
    /**
     * 交易编号
     */
    private String tranNumber;
    
    /**
     * 公交卡交易记录
     */
    private String lastBusiRecord;

    /**
     * @return tranNumber
     */
    public String getTranNumber() {
        return tranNumber;
    }

    /**
     * @param tranNumber 要设置的 tranNumber
     */
    public void setTranNumber(String tranNumber) {
        this.tranNumber = tranNumber;
    }

    /**
     * @return lastBusiRecord
     */
    public String getLastBusiRecord() {
        return lastBusiRecord;
    }


    /**
     * @param lastBusiRecord 要设置的 lastBusiRecord
     */
    public void setLastBusiRecord(String lastBusiRecord) {
        this.lastBusiRecord = lastBusiRecord;
    }


    public LastRecordInfo() {
        super();
    }
    
    /**
     * Takes the record first and the number second, which is the reverse of the field declaration
     * order. CREATOR depends on this argument order.
     */
    public LastRecordInfo(String lastBusiRecord, String tranNumber){
        this.lastBusiRecord = lastBusiRecord;
        this.tranNumber = tranNumber;
    }

    /**
     * The Android framework looks this creator up by the static field name CREATOR when it
     * rebuilds the object from a Parcel. Renaming it, or making it non-static, stops this type
     * from being read back.
     */
    public static final Parcelable.Creator<LastRecordInfo> CREATOR =
                                                                      new Creator<LastRecordInfo>() {

                                                                          @Override
                                                                          public LastRecordInfo createFromParcel(Parcel source) {
                                                                              // These reads must mirror writeToParcel. Swapping
                                                                              // them would silently put the record into tranNumber
                                                                              // and the number into lastBusiRecord.
                                                                              String lastBusiRecord =
                                                                                                      source.readString();
                                                                              String tranNumber =
                                                                                                  source.readString();
                                                                              return new LastRecordInfo(lastBusiRecord,tranNumber);
                                                                          }

                                                                          @Override
                                                                          public LastRecordInfo[] newArray(int size) {
                                                                              // Returns an array of nulls of the requested size,
                                                                              // which the framework then fills.
                                                                              return new LastRecordInfo[size];
                                                                          }
                                                                      };

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout. A null string is written as a null marker
        // and reads back as null.
        dest.writeString(lastBusiRecord);
        dest.writeString(tranNumber);
    }
}
