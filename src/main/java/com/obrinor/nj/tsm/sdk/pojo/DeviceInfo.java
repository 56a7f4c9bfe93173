package com.obrinor.nj.tsm.sdk.pojo;

/**
 * 蓝牙读卡设备信息
 */
public class DeviceInfo {
}
