/*
 * Enumerates three device kinds, each carrying a fixed int code (1, 2 or 3) that getValue returns
 * unchanged.
 */
package com.obrinor.nj.tsm.sdk.pojo;

public enum EnumDeviceType {

    /**
     * 手机设备
     */
    DEVICE_TYPE_MOBILE(1),

    /**
     * 蓝牙设备
     */
    DEVICE_TYPE_BLUETOOTH(2),
    
    /**
     * NFC设备
     */
    DEVICE_TYPE_NFC(3);

    private int value;

    EnumDeviceType(int value) {

        this.value = value;
    }

    public int getValue() {

        return value;
    }
}
