/*
 * Gives the app a single entry point for city-card operations: setup, Bluetooth reader handling,
 * CPU-card transactions, an M1 key read and getters for card data. init writes the credentials,
 * device type and a 12-digit device number into static CardDataCommon and Config fields, which the
 * card readers read later. Most operations build a new NanJingCardReader from an NFC Intent, poll
 * for a card, delegate the work, and relay the result through the single operatorCallback field.
 * Reader and callback are shared instance fields, so a new call replaces the callback of one still
 * running. The getters read the reader left by the last operation, so an operation must run before
 * them.
 */
package com.obrinor.nj.tsm.sdk;

import android.content.Context;
import android.content.Intent;

import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.interfaces.IBluetoothInterfaceService;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.DeviceInfo;
import com.obrinor.nj.tsm.sdk.pojo.EnumDeviceType;
import com.obrinor.nj.tsm.sdk.pojo.NumberBalanceInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;
import com.obrinor.nj.tsm.sdk.util.AppUtil;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import java.util.List;

/**
 * 读CPU类读操作封装
 */
public class NanJingCardOperator
{
	/**日志TAG*/
    protected static final String TAG = "NanJingCardOperator"; 
    /**单实例信息*/
    private static NanJingCardOperator sInstance;
    /**
     * Monitor for the inner check; getInstance is also synchronized on the class, so callers are
     * already serialized by the method lock.
     */
    private static Object sLock = new Object();
    /**
     * Set by init and used only to read the device IMEI.
     */
    Context mContext;
    /**NFC接口*/
    Intent mIntent;
    /***********************常用到的几个定义****************************/
    NanJingCardReader reader;
    // 读取M1卡类
 	NanJingM1CardReader m1Reader;
    /**读卡器回调事件*/
    private NanJingCardCallback operatorCallback;

    /**
     * 获取单实例信息
     */
    public synchronized static NanJingCardOperator getInstance() {
        // Creates the instance lazily on first call; every later call returns the same object.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                	sInstance = new NanJingCardOperator();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * 装载参数
     */  
    public void init(Context context, String busiNum, String checkCode, String systemNum, EnumDeviceType deviceType){
    	mContext = context;
    	// Sets the global transport flag that CardOperator branches on, so init must run before
    	// any reader is created.
    	if(deviceType == EnumDeviceType.DEVICE_TYPE_BLUETOOTH){
    		Config.bluetoothFlag = true;
    	}else{
			Config.bluetoothFlag = false;
    	}
    	// Stored in static fields, where each reader created later can read them.
    	CardDataCommon.busiNum = busiNum;
    	CardDataCommon.checkCode = checkCode;
    	CardDataCommon.systemNum = systemNum;
    	CardDataCommon.deviceUnicode = AppUtil.getImei(mContext);
    	// 设备号统一为12位：截断或左补0
        if (CardDataCommon.deviceUnicode == null) {
        	// A null IMEI becomes twelve zeros.
        	CardDataCommon.deviceUnicode = "000000000000";
        } else {
            if (CardDataCommon.deviceUnicode.length() > 12) {
            	// Example: a 15-digit IMEI keeps its first 12 digits.
            	CardDataCommon.deviceUnicode = CardDataCommon.deviceUnicode.substring(0, 12);
            }
            if (CardDataCommon.deviceUnicode.length() < 12) {
            	// Example: "12345" has 5 chars, so 7 zeros are prepended to give "000000012345".
            	CardDataCommon.deviceUnicode = "000000000000".substring(0, 12 - CardDataCommon.deviceUnicode.length()) + CardDataCommon.deviceUnicode;
            }
        }
        LogUtil.e(TAG, "init~初始化完成！");
    }

    /**
     * 扫描蓝牙设备
     * @param bluetoothService
     *            第三方读卡器SDK提供的服务
     * @return 蓝牙设备信息列表
     * 
     */
    public List<DeviceInfo> scanBluetooth(IBluetoothInterfaceService bluetoothService) {
    	
    	List<DeviceInfo> list = null;
    	try {
    		// Saved globally, where connectBluetoothDevice and disconnectBluetoothDevice find it;
    		// they need this method to run first.
    		Config.bluetoothService = bluetoothService;
			 list = Config.bluetoothService.getDeviceInfoList();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    	// The list is null when the service throws; the log then shows 0 but null is returned.
    	LogUtil.d(TAG, "list.size():"+(list == null ? 0 : list.size()));
        return list;
    }
    /**
     * 
     * @param info
     *            要连接的设备信息
     * @return 连接结果，出现异常时返回-1
     */
    public int connectBluetoothDevice(DeviceInfo info) {
    	int result = -1;
    	try {
			// Before scanBluetooth sets the service, the null dereference is caught here and -1 is
			// returned.
			result =Config.bluetoothService.connectBluetoothDevice(info);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    	return result;
    }
    /**断开蓝牙设备*/
    public void disconnectBluetoothDevice() {
    	try {
    		// Failures are only printed; the caller gets no result.
    		Config.bluetoothService.disconnectBluetoothDevice();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    }
    /******************************************************************************/
    /**
     * 获取卡片状态
     * @param arg_operatorCallback
     */
    public void getCardStatus(NanJingCardCallback arg_operatorCallback)
    {
    	// Uses the reader left by an earlier operation; with none, the NullPointerException is
    	// caught and reported as onFail(-1).
    	operatorCallback = arg_operatorCallback;
    	try {
    		// 获取卡片状态
			reader.getCardStatus(
				new NanJingCardCallback()
				{
					@Override
					public void onSuccess(String responeCode) 
					{
						LogUtil.d(TAG, "getCardStatus== success");
						// Reads the field when the reply arrives, so a later call that replaced
						// operatorCallback receives this result.
						operatorCallback.onSuccess(responeCode);
					}

					@Override
					public void onFail(int stage, Exception ex)
					{
						LogUtil.d(TAG, "getCardStatus== fail");
						operatorCallback.onFail(stage, ex);
					}
				}
			);
		} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
		}
    }
    /**
     * 圈存
     * @param seId 
     * @param tenderId 
     * @param arg_operatorCallback
     */
    public void recharge(Intent arg_intent, final String seId, final String tenderId, String addr, String deviceno, 
    		String deviceTime, String deviceRand,
    		NanJingCardCallback arg_operatorCallback)
    {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	try {
    		//判断是否能够读卡
			reader = new NanJingCardReader(arg_intent);// 读卡器通过NFC Intent初始化
			// When polling finds no known card, onFail(-1) is called and nothing else runs.
			if(!reader.NanJingCardPolling())
			{
				operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
				return;
			}
    		
    		//充值
    		arg_intent.getExtras();
    		// Of the CPU operations here, only recharge closes the channel in its callbacks.
    		reader.recharge(seId, tenderId, addr, deviceno, deviceTime, deviceTime, deviceRand, new NanJingCardCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "==recharge success");
	    			// Closes the card channel before the caller is notified.
	    			reader.closeChannel();// !		
					operatorCallback.onSuccess(result);
				}
				
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "==recharge fail");
					reader.closeChannel();// !
					operatorCallback.onFail(stage, ex);
				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
		}
    }
    /**
     * 提现
     * @param seId 
     * @param addr
     * @param deviceno
     * @param deviceTime
     * @param deviceRand
     * @param arg_operatorCallback
     */
    public void cashWithdraw(Intent arg_intent, final String seId, String addr, String deviceno, 
    		String deviceTime, String deviceRand,
    		NanJingCardCallback arg_operatorCallback)
    {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	// Built before the try, so an exception from the constructor or from polling reaches the
    	// caller instead of onFail.
    	reader = new NanJingCardReader(arg_intent);// 读卡器通过NFC Intent初始化
		
		if(!reader.NanJingCardPolling())
		{
			operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
			return;
		}
		
    	try {
			reader.cashWithdraw(seId, null, addr, null, deviceno, deviceTime, deviceRand, new NanJingCardCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "==recharge success");
					operatorCallback.onSuccess(result);
				}
				
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "==recharge fail");
					operatorCallback.onFail(stage, ex);
				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
		}
    }
    /**
     * 读卡
     * 
     */
    public void readCardInfo(Intent arg_intent,
    		NanJingCardCallback arg_operatorCallback) {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	try {
    		// With an intent, or in Bluetooth mode, a fresh reader is built and polled. A null
    		// intent in NFC mode reuses the previous reader and card.
    		if (arg_intent != null || Config.bluetoothFlag) {
				mIntent = arg_intent;
				reader = new NanJingCardReader(mIntent);// 读卡器通过NFC Intent初始化
				//是否寻到了NFC卡
				if(!reader.NanJingCardPolling())
				{
					operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
					return;
				}
			}
				LogUtil.d(TAG, "NanJingCardReader OK");
				// Also reached when polling was skipped, so it needs a reader from an earlier
				// call.
				reader.readCardInfo(new NanJingCardCallback() {
					@Override
					public void onSuccess(String result) {
						LogUtil.d(TAG, "== success");
						operatorCallback.onSuccess(result);
					}

					@Override
					public void onFail(int stage, Exception ex) {
						LogUtil.d(TAG, "== fail");
						operatorCallback.onFail(stage, ex);
					}
				});
			} catch (Exception e) {
				
				e.printStackTrace();
				operatorCallback.onFail(-1, e);
			}
    }
    
    /**
     * 余额查询
     * 
     */
    public void requestNumberBalance(NanJingCardCallback arg_operatorCallback) {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	try {
			// Reuses the current reader without polling, so a card operation must have run before
			// this call.
			reader.getBalance(new NanJingCardCallback() {
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}

				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
		}
    }
    
    /**
	 * 获取卡余额状态信息
	 * @return
	 */
    public NumberBalanceInfo getCardNumberBalance() {
    	// Built from the reader of the last operation; it is not a fresh read from the card.
    	NumberBalanceInfo numberBalanceInfo = new NumberBalanceInfo();
    	numberBalanceInfo.setBalance(reader.getCardBalance());
    	numberBalanceInfo.setCardNumber(reader.getCardNumber());
		return numberBalanceInfo;
	}
    
    /**
     * 获取卡号
     * @return
     */
    public String getCardNumber() {
		// Like the getters below, this reads from whichever reader the last operation created.
		return reader.getCardNumber();
	}
    
    /**
     * 获取市民卡城市代码
     * @return
     */
    public String getCityCode() {
    	return reader.getCityCode();
    }
    
    /**
     * 获取卡交易记录
     * @return
     */
    public RecordsInfo getRecordInfo() {
		return reader.getRecordsInfos();
	}
    
    /**
     * 获取卡效期
     * @return
     */
    public String getCardValidDate() {
		return reader.getCardValidDate();
    }
    
    /**
     * 获取卡OLN 
     * @return
     */
    public String getOlnSeq() {
    	return reader.getCardOlnSeq();
    }
    
    /**
     * 检查卡片
     * @param balance
     * @param arg_operatorCallback
     */
    public void checkCardInfo(Intent arg_intent, String balance, NanJingCardCallback arg_operatorCallback)
    {
		// Stores the intent in mIntent before building the reader from it.
		operatorCallback = arg_operatorCallback;// 回调事件
		mIntent = arg_intent;
		try {
			reader = new NanJingCardReader(mIntent);// 读卡器通过NFC Intent初始化
			
			if(!reader.NanJingCardPolling())
			{
				operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
				return;
			}
						
			LogUtil.d(TAG, "NanJingCardReader OK");
			// The balance string is passed to the reader unchanged.
			reader.checkCardInfo(balance, new NanJingCardCallback() {
				
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
			}
    }
    
    /**
     * 卡片更新
     * @param balance
     * @param arg_operatorCallback
     */
    public void cardUpdate(Intent arg_intent, String balance, NanJingCardCallback arg_operatorCallback)
    {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	mIntent = arg_intent;
    	try {
    		reader = new NanJingCardReader(mIntent);// 读卡器通过NFC Intent初始化
			
			if(!reader.NanJingCardPolling())
			{
				operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
				return;
			}
						
			LogUtil.d(TAG, "NanJingCardReader OK");
			// Same build, poll and delegate sequence as checkCardInfo, but calls the update step.
			reader.cardUpdate(balance, new NanJingCardCallback() {
				
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
    	} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
			}
    }
    
    /**
     * 卡年检接口
     * @param arg_intent
     * @param balance
     * @param arg_operatorCallback
     */
    public void cardYearCheck(Intent arg_intent, String balance, NanJingCardCallback arg_operatorCallback)
    {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	mIntent = arg_intent;
    	try {
    		reader = new NanJingCardReader(mIntent);// 读卡器通过NFC Intent初始化
			
			if(!reader.NanJingCardPolling())
			{
				operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
				return;
			}
						
			LogUtil.d(TAG, "NanJingCardReader OK");
			// Same sequence again, delegating the yearly check with the given balance.
			reader.cardYearCheck(balance, new NanJingCardCallback() {
				
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
    	} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
			}
    }
    
    /**
	 * 读取M1卡密钥
	 */
	public void m1CardReadKey(Intent mIntent, NanJingCardCallback arg_operatorCallback) {

		operatorCallback = arg_operatorCallback;// 回调事件
		// this. is needed because the parameter hides the field.
		this.mIntent = mIntent;
		// The M1 reader is built outside the try and without polling, unlike the CPU-card
		// operations; its constructor's exceptions reach the caller.
		m1Reader = new NanJingM1CardReader(mIntent);
		try {
			m1Reader.m1CardReadKey(new NanJingCardCallback() {

				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}

				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
			operatorCallback.onFail(-1, e);
		}
	}
    
    /**
	 * 地铁权益申请：读取旧卡
	 * 
	 * @param arg_intent
	 * @param arg_operatorCallback
	 */
    public void metroRightReadOldCard(Intent arg_intent, NanJingCardCallback arg_operatorCallback) {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	this.mIntent = arg_intent;
    	try {
    		// Each step of the metro application builds its own reader, so the old and new cards
    		// are polled separately.
    		reader = new NanJingCardReader(mIntent);// 读卡器通过NFC Intent初始化
			
			if(!reader.NanJingCardPolling())
			{
				operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
				return;
			}
						
			LogUtil.d(TAG, "NanJingCardReader OK");
			// Reads the old card as the first step of the metro application.
			reader.metroRightApplyReadOldCard(new NanJingCardCallback() {
				
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
    	} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
			}
    }
    /**
     * 地铁权益申请
     * @param arg_intent
     * @param arg_operatorCallback
     */
    public void metroRightApply(Intent arg_intent, NanJingCardCallback arg_operatorCallback) {
    	operatorCallback = arg_operatorCallback;// 回调事件
    	this.mIntent = arg_intent;
    	try {
    		reader = new NanJingCardReader(mIntent);// 读卡器通过NFC Intent初始化
			
			if(!reader.NanJingCardPolling())
			{
				operatorCallback.onFail(-1, new Exception("未知卡类型，请重新寻卡"));
				return;
			}
						
			LogUtil.d(TAG, "NanJingCardReader OK");
			// The apply step runs on the card polled by this call.
			reader.metroRightApply(new NanJingCardCallback() {
				
				@Override
				public void onSuccess(String result) {
					LogUtil.d(TAG, "== success");
					operatorCallback.onSuccess(result);
				}
				@Override
				public void onFail(int stage, Exception ex) {
					LogUtil.d(TAG, "== fail");
					operatorCallback.onFail(stage, ex);
				}
			});
    	} catch (Exception e) {
			
			e.printStackTrace();
			operatorCallback.onFail(-1, e);
			}
    }
}
