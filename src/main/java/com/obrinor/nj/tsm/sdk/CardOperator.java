/*
 * Sends hex-string APDU commands to a card over one of two transports, an Android IsoDep NFC link
 * or a Bluetooth reader service, and reports the card's replies. The static Config.bluetoothFlag
 * decides which transport is used. Each constructor fills only its own transport field, so the
 * flag must match the constructor that was called. openChannel builds a SELECT-by-AID command and
 * sends it through sendApdu. On the Bluetooth path, sendApdu reopens the SE channel for each
 * SELECT, fetches the remaining data after a 61XX status, and reorders replies when
 * Config.desfireOldFlag is 1. Outcomes are kept in _lastResponse and _lastError for the getters,
 * while the channel-open flag and timings live in shared static Config fields.
 */
package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.interfaces.IBluetoothInterfaceService;
import com.obrinor.nj.tsm.sdk.interfaces.INfcOperator;
import com.obrinor.nj.tsm.sdk.util.HexUtils;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import java.io.IOException;

/**
 * 卡片操作类（基类）
 */
@SuppressLint("NewApi")
public class CardOperator implements INfcOperator {
	
	/**日志TAG*/
    protected static final String TAG = "CardOperator"; 
    
    /**
     * NFC transport; set only by the IsoDep constructor and null when the Bluetooth constructor is
     * used.
     */
    private IsoDep _isoDep = null;
    
    /**
     * Bluetooth reader transport; set only by the service constructor.
     */
    private IBluetoothInterfaceService _service = null;
    
    /**
     * AID passed to the last openChannel call; it is written only there.
     */
    private String _aid = null;
    
    /**
     * Becomes true only after a SELECT response ending in 9000. A failed send inside openChannel
     * and closeChannel set it back to false.
     */
    private Boolean _channelReady = false;
    
    /**
     * Text of the most recent failure. openChannel resets it to null before selecting; sendApdu
     * itself never clears it.
     */
    private String _lastError = null;
    
    /**
     * Hex reply of the last sendApdu call, reset to "" at the start of each send and set to "ffff"
     * after a transport exception.
     */
    private String _lastResponse = null;
    
    /**
     * 卡片操作基类
     * @param isoDep
     * 使用NFC标准接口IsoDep构造卡片操作类
     */
    public CardOperator(IsoDep isoDep)
    {
        _isoDep = isoDep;
		// A failed first connect is only printed; connectToIsoDep below tries again if the link is
		// still down.
		try {
			_isoDep.connect();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		connectToIsoDep();
    }
    
    /**
     * 卡片操作基类
     * @param service
     * 使用第三方蓝牙读卡器接口IBluetoothInterfaceService
     */
    public CardOperator(IBluetoothInterfaceService service)
    {
        _service = service;
        // Connects Config.deviceInfo only when queryBluetoothState reports the reader is not
        // connected.
        connectToIsoDep();
    }
    
    /**
     * 连接卡片：蓝牙方式下连接蓝牙设备，NFC方式下连接IsoDep
     * @Return: NFC连接失败时返回false
     */
    private Boolean connectToIsoDep() {
		// Branches on the global flag, not on which transport field is set.
		if(Config.bluetoothFlag){
			if(!_service.queryBluetoothState()){
				// The result of connectBluetoothDevice is not checked, so the Bluetooth branch
				// always returns true.
				_service.connectBluetoothDevice(Config.deviceInfo);
			}
		}else{
			if(!_isoDep.isConnected()){
				try {
					_isoDep.connect();
				} catch (Exception e) {
					e.printStackTrace();
					// An NFC connect failure is the only case that returns false.
					return false;
				}
			}
		}
		return true;
    }

    /**
     * CPU卡发送APDU指令
     * @param apdu
     * @Return: 卡片返回ＣＡＰＤＵ指令执行结构
     */    
    @Override
    public String sendApdu(String apdu)
    {
    	
        /**********************针对decifire旧卡片****************************/
        if(Config.desfireOldFlag==1){// decrire旧卡片特殊处理
			//decifire旧卡：去掉包装，只保留命令码和数据
	    	if (apdu.substring(0, 2).equalsIgnoreCase("90")) {
	    		// Example: "9051000003AABBCC00" starts with "90"; the command byte is "51", the
	    		// length at 8..10 is 0x03, and the 6 data chars give "51AABBCC".
	    		int len=Integer.parseInt(apdu.substring(8,10), 16);//求出数据长度
				String apdu_new=apdu.substring(2, 4);
				apdu_new+=apdu.substring(10, 10+len*2);
				apdu=apdu_new;
			}
        	}

        // Reset so a reply from an earlier command cannot be mistaken for this one's.
        _lastResponse = "";
        if(Config.bluetoothFlag){
        	LogUtil.d(TAG, "openSEChannel:"+Config.blueOpenFlag);
        	// Case-insensitive match on the first four chars catches any SELECT, so each selection
        	// runs on a freshly opened SE channel.
        	if(apdu.regionMatches(true, 0, "00A4", 0, 4)){//如果选择应用apdu指令,则关闭SE通道再打开
        		try {
        			Config.startTime_open=System.currentTimeMillis();//开关闭
        			// A failed close records "ffff", but the reopen below still runs.
        			_service.closeSEChannel();
        			Config.endTime_open=System.currentTimeMillis();
        			LogUtil.i(TAG, "colse se"+"0"+"运行时间："+(Config.endTime_open-Config.startTime_open)+"ms");
        			/***开关结束****************/
        		} catch (Exception e) {
        			_lastResponse = "ffff";
					e.printStackTrace();
				}
        		// Cleared first, so that if openSEChannel throws, the channel stays marked closed
        		// and the check below tries once more.
        		Config.blueOpenFlag=false;
				/***开关启动****************/
				 try {//开关打开
					Config.startTime_open=System.currentTimeMillis();
					Config.blueOpenFlag = _service.openSEChannel();
					Config.endTime_open=System.currentTimeMillis();
					LogUtil.i(TAG, "open se"+"1"+"运行时间："+(Config.endTime_open-Config.startTime_open)+"ms");
				}catch (Exception e) {
					_lastResponse = "ffff";
					
					e.printStackTrace();
				}
				
				 
        	}
			/***开关启动****************/
	       	if (!Config.blueOpenFlag) {//如果以前没打开，则打开
	       		try {//开关打开
	       		Config.startTime_open=System.currentTimeMillis();
				Config.blueOpenFlag = _service.openSEChannel();
				Config.endTime_open=System.currentTimeMillis();
				LogUtil.i(TAG, "open se"+"2"+"运行时间："+(Config.endTime_open-Config.startTime_open)+"ms");
				} catch (Exception e) {
					_lastResponse = "ffff";
					
					e.printStackTrace();
				}
	       		LogUtil.d(TAG, "openSEChannel:"+Config.blueOpenFlag);
	       	}
	   	    // An empty string, not "ffff", is returned when the channel stays closed; openChannel
	   	    // then reports it as a failed selection.
	   	    if(!Config.blueOpenFlag){
	   	    	return "";
	   	    }
	       
        	try {
        		// When the reader reports it is disconnected, only _lastError is set. The reply
        		// stays "", or "ffff" after a failed close.
        		if(_service != null && _service.queryBluetoothState()){//判断当前蓝牙状态
        			LogUtil.i(TAG, "Send: " + apdu);
        			Config.startTime=System.currentTimeMillis();
        			byte[] bytes = _service.transiveAPDU(HexUtils.hexStringToBytes(apdu));
        			_lastResponse =HexUtils.bytesToHexString(bytes);
        			
        			//6122：expected length
        			//00C00000：按照这个格式拼接，然后去接长度为0x22（按照实际长度为准）的返回数据
        			if(_lastResponse.length() < 4){
        			}else if(_lastResponse.substring(0, 2).equalsIgnoreCase("61")){
        				// Under ISO 7816, a 61XX status means XX more bytes wait on the card; GET
        				// RESPONSE fetches them. For example, "6122" leads to sending
        				// "00C0000022", and that reply replaces the first one.
        				byte[] bytes_2 = _service.transiveAPDU(HexUtils.hexStringToBytes("00C00000"+_lastResponse.substring(2, 4)));
        				_lastResponse =HexUtils.bytesToHexString(bytes_2);
        				// Logs through android.util.Log under a separate tag, in addition to the
        				// LogUtil line below.
        				Log.e("测试数据","Recv: " + _lastResponse);
        			}
        			Config.endTime=System.currentTimeMillis();
        			LogUtil.i(TAG, "单步APDU运行时间："+(Config.endTime-Config.startTime)+"ms");
        			LogUtil.i(TAG, "Recv: " + _lastResponse);
        		}else{
        			_lastError = "发送指令失败 [卡片已断开连接]";
        		}
			} catch (Exception e) {
				_lastResponse = "ffff";
				e.printStackTrace();
			}
        }else{
        	if ((_isoDep != null) && _isoDep.isConnected()) {
	            try
	            {        	
	            	LogUtil.i(TAG, "Send: " + apdu);
	            	/**********************************获取APDU运行时间*******************************/
	            	Config.startTime=System.currentTimeMillis();
	                // Unlike the Bluetooth path, a 61XX status is returned here as it came back,
	                // without a GET RESPONSE.
	                byte[] bytes = _isoDep.transceive(HexUtils.hexStringToBytes(apdu));
	                Config.endTime=System.currentTimeMillis();
	            	LogUtil.i(TAG, "单步APDU运行时间："+(Config.endTime-Config.startTime)+"ms");
	            	_lastResponse =HexUtils.bytesToHexString(bytes);
	            	LogUtil.i(TAG, "Recv: " + _lastResponse);
	            }
	            catch (IOException ex)
	            {
	            	_lastResponse = "ffff";
	            	ex.printStackTrace();
	                _lastError = "发送指令失败 [" + ex.getLocalizedMessage() + "]";           
	            }
	        }
	        else
	        {
	        	// Reached when the IsoDep is null or no longer connected.
	        	_lastResponse = "ffff";
	            _lastError = "发送指令失败 [卡片已断开连接]";
	        }
        }
        
        /**********************针对decifire旧卡片****************************/
        if(Config.desfireOldFlag==1 && _lastResponse.length() >= 2){// 旧卡片特殊处理：还原状态码
			 // Native DESFire replies start with a one-byte status; this moves it to the end after
			 // "91", so "00AABB" becomes "AABB9100". A shorter response (for example "" when the
			 // channel could not open) is returned as it is.
			 return _lastResponse.substring(2) + "91" + _lastResponse.substring(0, 2);
		}
        
        return _lastResponse;
    }

    /**
     * 根据AID号打开CPU卡
     * @Return: 选择应用的卡片返回，出错时为null
     */    
    @Override
    public String openChannel(String aid)
    {
    	// Reconnects before every selection; the result is ignored.
    	connectToIsoDep();
    	
        _aid = aid;
        //选择应用
        String apdu = String.format("00A40400%02X%s", _aid.length() / 2, _aid);        
        _lastError = null;
        // The command starts with 00A4, so in Bluetooth mode this also closes and reopens the SE
        // channel.
        String response = sendApdu(apdu);

        // _lastError is cleared before each selection, so only a failure of this one returns null.
        if (_lastError != null) {
            _channelReady = false;
            return null;
        }

        // Any other status, including "" from a closed channel, leaves _channelReady as it was and
        // records _lastError; the raw reply is still returned.
        if (response.endsWith("9000")) {
            _channelReady = true;
        }
        else {
            _lastError = String.format("选择应用失败，卡片返回: [%s]", response);
        }
            
        return response;
    }

    /**
     * 关闭当前CPU卡
     * @Description: 关闭当前CPU卡
     */    
    @Override
    public void closeChannel() {
        // 关闭指当前NFC链接的AID相应的CPU应用通道，如果重新打开，需要重新打开openChannel(aid)
    	
    	//关闭CPU卡操作通道
        _channelReady = false;
        // Config.blueOpenFlag is left as it was here; the next SELECT through sendApdu closes and
        // reopens the channel in any case.
        if(Config.bluetoothFlag){
        	try {
        		if(_service != null && _service.queryBluetoothState()){
					Config.startTime_open=System.currentTimeMillis();
					_service.closeSEChannel();
        			Config.endTime_open=System.currentTimeMillis();
        			LogUtil.i(TAG, "colse se"+"0"+"运行时间："+(Config.endTime_open-Config.startTime_open)+"ms");
        		}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
        }else{
        	if ((_isoDep != null) && _isoDep.isConnected()) {
                try
                {
                	
                    // Closes the NFC link itself; the next openChannel reconnects through
                    // connectToIsoDep.
                    _isoDep.close();
                }
                catch (IOException e)
                {
                	e.printStackTrace();
                }
            }
        }
    }

    /**
     * 中止CPU卡操作流程
     * @Description: 中止CPU卡操作流程
     */    
    @Override
    public void shutdown()
    {
        // Stops work exactly as closeChannel does.
        closeChannel();
    }

    /**
     * 判断当前CPU卡是否可以进行后续指令
     * @Description: 判断当前CPU卡是否可以进行后续指令
     * @Return: 是否可以进行后续指令
     */    
    @Override
    public boolean isChannelReady()
    {
        // Reflects the last openChannel or closeChannel call.
        return _channelReady;
    }


    /**
     * 读取CPU卡最后返回的APDU指令
     * @Description: 读取CPU卡最后返回的APDU指令
     * @Return: 上一条ＡＰＤＵ指令的收到的反馈
     */ 
    @Override
    public String getLastResponse() {
        // Returns "", "ffff" or the hex reply of the last sendApdu call, without the desfire
        // reordering that sendApdu applies to its return value.
        return _lastResponse;
    }

    /**
     * 读取CPU卡最后返回的APDU指令
     * @Description: 读取CPU卡最后返回的APDU指令错误信息
     * @Return: 上一条ＡＰＤＵ指令的执行错误信息
     */ 
    @Override
    public String getLastError() {
        // Returns null after an openChannel whose send succeeded.
        return _lastError;
    }
}
