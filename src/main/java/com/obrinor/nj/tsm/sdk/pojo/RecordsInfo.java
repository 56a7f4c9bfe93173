/*
 * Wraps a list of RecordInfo entries so the whole list can be passed as a single Parcelable.
 * writeToParcel hands the list to Parcel.writeList. CREATOR reads it back with readList into a new
 * ArrayList and then wraps that list.
 */
package com.obrinor.nj.tsm.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecordsInfo implements Parcelable {
    
    /**
     * The no-arg constructor makes this an empty list. The list constructor and the setter store
     * whatever reference they receive, including null.
     */
    private List<RecordInfo> recordsInfos;
    
    /**
     * @return recordsInfos
     */
    public List<RecordInfo> getRecordsInfos() {
        // Returns the stored list itself, so changes the caller makes to it show in this object.
        return recordsInfos;
    }

    
    /**
     * @param recordsInfos 要设置的 recordsInfos
     */
    public void setRecordsInfos(List<RecordInfo> recordsInfos) {
        this.recordsInfos = recordsInfos;
    }


    /**
     * Starts with an empty, mutable list, so callers can add records straight away.
     */
    public RecordsInfo(){
        recordsInfos = new ArrayList<RecordInfo>();
    }
    
    /**
     * Keeps the caller's list by reference, with no copy.
     */
    public RecordsInfo(List<RecordInfo> recordsInfos){
        this.recordsInfos = recordsInfos;
    }
    
    public static final Parcelable.Creator<RecordsInfo> CREATOR =
                                                                    new Creator<RecordsInfo>() {
                                                                        @Override
                                                                        public RecordsInfo createFromParcel(Parcel source) {
                                                                            List<RecordInfo> recordsInfos =
                                                                                                            new ArrayList<RecordInfo>();
                                                                            // getClass() here is the anonymous Creator's class,
                                                                            // so that class's loader is used to resolve the
                                                                            // RecordInfo entries that writeList recorded.
                                                                            source.readList(recordsInfos, getClass().getClassLoader());
                                                                            return new RecordsInfo(recordsInfos);
                                                                        }

                                                                        @Override
                                                                        public RecordsInfo[] newArray(int size) {
                                                                            return new RecordsInfo[size];
                                                                        }
                                                                    };

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element together with its type information, which is why readList
        // needs a class loader that can find RecordInfo.
        dest.writeList(recordsInfos);
    }
}
