package com.obrinor.nj.tsm.sdk.interfaces;

/**
 * Nfc操作接口
 *
 */
public interface INfcOperator {
    /**
     * 打开TSM的安全通道
     * 
     * @param aid 应用标识
     */
    String openChannel(String aid);
    
    /**
     * 关闭安全通道
     */
    void closeChannel();
    
    /**
     * 发送Apdu命令
     * 
     * @param apdu 要发送到的apdu命令字串
     * @return 应答结果字串，前两个字节为应答码，后续为应答数据
     */
    String sendApdu(String apdu);
    
    /**
     * 通道是否已就绪
     * 
     * @return 是否就绪
     */
    boolean isChannelReady();
    
    /**
     * 获取上次错误信息
     * 
     * @return 错误信息
     */
    String getLastError();
    
    /**
     * 获取上次操作结果信息
     * 
     * @return 操作结果信息
     */
    String getLastResponse();
    
    /**
     * 取消任何阻塞的操作
     */
    void shutdown();
}
