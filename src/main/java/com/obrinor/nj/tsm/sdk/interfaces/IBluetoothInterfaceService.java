package com.obrinor.nj.tsm.sdk.interfaces;

import com.obrinor.nj.tsm.sdk.pojo.DeviceInfo;

import java.util.List;

/**
 * 蓝牙读卡器服务接口，UI程序需要实现该接口的所有方法
 *
 */
public interface IBluetoothInterfaceService {
    
    /**
     * 打开读卡器SE通道
     * 
     * @return 如果读卡器SE通道打开成功，返回true，否则返回false
     */
    boolean openSEChannel();
    
    /**
     * 关闭读卡器SE通道
     */
    void closeSEChannel();
    
    /**
     * 传输APDU命令，并获取返回数据
     * 
     * @param command APDU命令
     * @return APDU命令的执行结果。
     */
    byte[] transiveAPDU(byte[] command);
    
    /**
     * 查询蓝牙连接状态，判断蓝牙读卡器是否仍然处于连接状态中。
     * 
     * @return true表示连接状态正常，false表示连接状态不正常。
     */
    boolean queryBluetoothState();

    /**
     * 获取所连接的读卡器设备信息
     * 
     * @param deviceInfo 读卡器相关信息
     * @return 0 表示获取成功
     */
    int getDeviceInfo(DeviceInfo deviceInfo);

    /**
     * 获取配对过的蓝牙设备信息
     * 
     * @return 蓝牙设备信息列表
     */
    List<DeviceInfo> getDeviceInfoList();

    /**
     * 根据设备信息连接蓝牙读卡器
     * 
     * @param deviceInfo 设备信息
     * @return 0 表示连接成功
     */
    int connectBluetoothDevice(DeviceInfo deviceInfo);

    /**
     * 断开连接蓝牙读卡器
     */
    void disconnectBluetoothDevice();
    
}
