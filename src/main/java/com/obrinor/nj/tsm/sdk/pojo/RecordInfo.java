/*
 * Describes one card transaction record through three strings: a type, an amount and a time. The
 * fields are protected, so subclasses can read them directly. The class is Parcelable:
 * writeToParcel emits type, value and time in that order, and CREATOR reads them back in the same
 * order into the three-argument constructor. RecordsInfo stores lists of these records.
 */
package com.obrinor.nj.tsm.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordInfo implements Parcelable{
    
    /**
     * 交易类型标识（进站、出站）
     */
    protected String recordsType;
    
    /**
     * 交易金额 (精确到'元'，数量扣费进行转换)
     */
    protected String recordsValue;
    
    /**
     * 交易时间(精确到分钟)
     */
    protected String recordsTime;
    

    /**
     * @return recordsType
     */
    public String getRecordsType() {
        return recordsType;
    }


    /**
     * @param recordsType 要设置的 recordsType
     */
    public void setRecordsType(String recordsType) {
        this.recordsType = recordsType;
    }


    /**
     * @return recordsValue
     */
    public String getRecordsValue() {
        return recordsValue;
    }


    /**
     * @param recordsValue 要设置的 recordsValue
     */
    public void setRecordsValue(String recordsValue) {
        this.recordsValue = recordsValue;
    }


    /**
     * @return recordsTime
     */
    public String getRecordsTime() {
        return recordsTime;
    }


    /**
     * @param recordsTime 要设置的 recordsTime
     */
    public void setRecordsTime(String recordsTime) {
        this.recordsTime = recordsTime;
    }


    /**
     * Leaves all three fields null until the setters are called.
     */
    public RecordInfo(){
        
    }
    
    /**
     * The argument order (type, value, time) matches both the parcel layout and the call made by
     * CREATOR.
     */
    public RecordInfo(String recordsType, String recordsValue, String recordsTime){
        this.recordsType = recordsType;
        this.recordsValue = recordsValue;
        this.recordsTime = recordsTime;
    }
    
    /**
     * The framework locates this creator by the name CREATOR. RecordsInfo's readList also relies
     * on it to rebuild each list element.
     */
    public static final Parcelable.Creator<RecordInfo> CREATOR =
                                                                   new Creator<RecordInfo>() {

                                                                       @Override
                                                                       public RecordInfo createFromParcel(Parcel source) {
                                                                           // The three reads must stay in the order used by
                                                                           // writeToParcel. Otherwise, for example, the amount
                                                                           // would land in the time field.
                                                                           String recordsType = source.readString();
                                                                           String recordsValue = source.readString();
                                                                           String recordsTime = source.readString();
                                                                           return new RecordInfo(recordsType, recordsValue, recordsTime);
                                                                       }

                                                                       @Override
                                                                       public RecordInfo[] newArray(int size) {
                                                                           // Returns an array of nulls of the requested size.
                                                                           return new RecordInfo[size];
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
        // Defines the parcel layout for one record, and CREATOR reads the strings back in exactly
        // this order.
        dest.writeString(recordsType);
        dest.writeString(recordsValue);
        dest.writeString(recordsTime);
    }
}
