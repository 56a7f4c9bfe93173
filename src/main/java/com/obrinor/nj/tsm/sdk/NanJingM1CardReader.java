/*
 * Reads a MIFARE Classic card from an NFC intent and gets per-sector read keys from a server,
 * keeping every result in static fields of CardDataM1 and CardDataCommon. The caller builds the
 * reader with the intent that carries the tag and calls m1CardReadKey, which stamps the date
 * fields, binds the tag and runs readTag on the calling thread. readTag reads sectors 0 and 1 with
 * keys known on the device, then sends one request whose reply arrives on the main looper in
 * handlerGetAliasCode. That reply holds the sector 15 key; the alias code is read with it, and
 * testGetKey then sends one request for each sector from 2 to 15, each reply passing through
 * handlerTestKey to testKey. Failures reach the caller through operatorCallback.onFail.
 */
package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.constants.FailConstants;
import com.obrinor.nj.tsm.sdk.constants.NetConstants;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataM1;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.M1CardKeyRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HexUtils;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import com.obrinor.nj.tsm.sdk.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <b>功能描述：</b>南京M1卡片读取SDK<br>
 * <br>
 * <b>使用方法：</b><br>
 * 1. 实例化对象<br>
 * 2. 执行 m1CardReadKey()方法<br> 
 * <br>
 */
@SuppressLint("NewApi")
public class NanJingM1CardReader {

    /**
     * Shared by readTag and every readCardByKeyA call; it is assigned in initNFC and again in
     * readTag, and the block reads started later from the handlers use the object that readTag
     * connected.
     */
    MifareClassic mfc;

    /**
     * Must carry NfcAdapter.EXTRA_TAG and EXTRA_ID; initNFC and readTag each read both extras
     * again.
     */
    Intent mIntent;
    
    String uniCode;
    String issueSeq;
    String authCode;
    String sectorCode;

    /**
     * Filled with the exception text in readTag and in readCardByKeyA, but only readCardByKeyA
     * passes it on to onFail.
     */
    private String errorMsg;
    
    private boolean successed = false;

    /**
     * Filled by setCurrentDateTime: a yyyyMMddHHmmss stamp, its first eight characters, the same
     * date one year later, and Unix seconds.
     */
    String currentDateTime;
    String currentDate;
    
    String currentDateAddOneYear;
    long currentDateTimes;

    String psgnCode;
    String aliasCode;
    
    /**
     * Set by m1CardReadKey before any read, because readCardByKeyA and both handlers call onFail
     * on it; a null callback would throw a NullPointerException at the first failure.
     */
    NanJingCardCallback operatorCallback;
    
	/**
	 * Only stores the intent; no NFC work happens until m1CardReadKey is called.
	 */
	public NanJingM1CardReader(Intent intent)
	{
		this.mIntent = intent;
	}
	
	/**
	 * 初始化NFC，获取卡片UID及MifareClassic对象
	 */
	private void initNFC() {
		// getParcelableExtra returns null when the extra is missing, and MifareClassic.get returns
		// null for a tag without that technology; in both cases mfc is null and mfc.connect() in
		// readTag throws into its catch.
		Tag tag = mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// The UID hex string goes into a static field, so every reader instance shares it and
		// overwrites it.
		CardDataCommon.CARD_UID = DataChange.bytesToHexString(mIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
		LogUtil.d("CardDataCommon.CARD_UID:" + CardDataCommon.CARD_UID);

		mfc = MifareClassic.get(tag);
	}
	
	/**
	 * The sector 0 and 1 reads block on NFC I/O on the calling thread, while the key replies are
	 * handled later on the main looper.
	 */
	public void m1CardReadKey(NanJingCardCallback operatorCallback)
	{
	    this.operatorCallback = operatorCallback;
	    
		setCurrentDateTime();

		// 南京M1初始化
		initNFC();

		getM1CardReadKey();
	}

    private void ShowLog(String msg) {
        LogUtil.d("NanJingM1CardReader", msg);
    }
    
	private void getM1CardReadKey() 
	{
		ShowLog("开始读取M1卡片基本信息");

		// 读卡
		readTag();

	}

	/**
	 * Returns the card summary built in rawInfo, or null when a step throws; its caller ignores
	 * the value, so the real outcome is either the key request sent from the finally block or
	 * onFail.
	 */
	private String readTag() {

		// Repeats what initNFC has just done, so mfc is the object fetched here.
		Tag tag = mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		CardDataCommon.CARD_UID = DataChange.bytesToHexString(mIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
		LogUtil.d("CardDataCommon.CARD_UID:" + CardDataCommon.CARD_UID);

		mfc = MifareClassic.get(tag);

		StringBuilder rawInfo = new StringBuilder();
		try {
            // readCardByKeyA overwrites Config.startTime_Total on each call, so the total logged
            // in the finally block runs from the start of the last block read, not from this
            // point.
            Config.startTime_Total = System.currentTimeMillis();
			// connect must come before the authenticateSectorWithKeyA and readBlock calls made in
			// readCardByKeyA.
			mfc.connect();

            int type = mfc.getType();// 获取卡片类型
            int sectorCount = mfc.getSectorCount();// 获取扇区数
            String typeS = "";
            // The type feeds only rawInfo; a value not listed leaves typeS empty.
            switch (type) {
                case MifareClassic.TYPE_CLASSIC:
                    typeS = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    typeS = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    typeS = "TYPE_PRO";
                    break;
                case MifareClassic.TYPE_UNKNOWN:
                    typeS = "TYPE_UNKNOWN";
                    break;
            }

            rawInfo.append("卡片类型：" + typeS + "\n" + "共" + sectorCount + "个扇区\n" + "共" + mfc.getBlockCount() + "个块\n" + "存储空间: " + mfc.getSize()
					+ "B" + "\n");
			// Sector 0 is opened with Android's public MAD key constant, stored as hex so that
			// readCardByKeyA can turn it back into bytes.
			CardDataM1.S0Key = HexUtils.bytesToHexString(MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY);
			// Each call returns the whole block as 32 hex characters, or an empty string after it
			// has raised onFail; an empty string makes the substring calls below throw, and the
			// catch turns that into a null return.
			CardDataM1.S0B0 = NanJingM1CardReader.this.readCardByKeyA(CardDataM1.S0Key, 0, 0, false);
			CardDataM1.S0B1 = NanJingM1CardReader.this.readCardByKeyA(CardDataM1.S0Key, 0, 1, false);
			CardDataM1.S0B2 = NanJingM1CardReader.this.readCardByKeyA(CardDataM1.S0Key, 0, 2, false);

			// Offsets count hex characters, two per byte: uniCode is bytes 0 to 3 of block 0, the
			// first issueSeq is bytes 8 and 9 of block 1, and authCode is bytes 10 to 13 of block
			// 1.
			CardDataM1.uniCode = CardDataM1.S0B0.substring(0, 8);
			CardDataM1.issueSeq = CardDataM1.S0B1.substring(16, 20);
			// This value is replaced below by the one read from sector 1, so only that later read
			// reaches the request.
			CardDataM1.issueSeq = StringUtil.addZeroForNum(CardDataM1.issueSeq, 8);
			CardDataM1.authCode = CardDataM1.S0B1.substring(20, 28);

			// Block 2 holds one byte per sector, so sector n gets the two hex characters that
			// start at index 2n; a block starting A1B2 gives SECTOR0 A1 and SECTOR1 B2. testGetKey
			// sends these codes, and testKey matches the replies against them.
			CardDataM1.SECTOR0 = CardDataM1.S0B2.substring(0, 2);
			CardDataM1.SECTOR1 = CardDataM1.S0B2.substring(2, 4);
			CardDataM1.SECTOR2 = CardDataM1.S0B2.substring(4, 6);
			CardDataM1.SECTOR3 = CardDataM1.S0B2.substring(6, 8);
			CardDataM1.SECTOR4 = CardDataM1.S0B2.substring(8, 10);
			CardDataM1.SECTOR5 = CardDataM1.S0B2.substring(10, 12);
			CardDataM1.SECTOR6 = CardDataM1.S0B2.substring(12, 14);
			CardDataM1.SECTOR7 = CardDataM1.S0B2.substring(14, 16);
			CardDataM1.SECTOR8 = CardDataM1.S0B2.substring(16, 18);
			CardDataM1.SECTOR9 = CardDataM1.S0B2.substring(18, 20);
			CardDataM1.SECTOR10 = CardDataM1.S0B2.substring(20, 22);
			CardDataM1.SECTOR11 = CardDataM1.S0B2.substring(22, 24);
			CardDataM1.SECTOR12 = CardDataM1.S0B2.substring(24, 26);
			CardDataM1.SECTOR13 = CardDataM1.S0B2.substring(26, 28);
			CardDataM1.SECTOR14 = CardDataM1.S0B2.substring(28, 30);
			CardDataM1.SECTOR15 = CardDataM1.S0B2.substring(30, 32);

			// The sector 1 key is uniCode followed by its first four characters, twelve hex
			// characters or six bytes; for uniCode 12345678 it is 123456781234.
			CardDataM1.S1Key = CardDataM1.uniCode + CardDataM1.uniCode.substring(0, 4);

			// Takes hex characters 8 to 16, bytes 4 to 7, of sector 1 block 0; a refused key
			// returns an empty string after raising onFail, and the check in the finally block
			// then raises onFail again.
			CardDataM1.issueSeq = NanJingM1CardReader.this.readCardByKeyA(CardDataM1.S1Key, 1, 0, 8, 16, false);

			successed = true;
		} catch (Exception e) {
			errorMsg = "读取扇区0或者1时,发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			return null;
		} finally {
		    Config.endTime_Total = System.currentTimeMillis();
		    LogUtil.i("NanJingM1CardReader", "读卡全部运行时间：" + (Config.endTime_Total - Config.startTime_Total) + "ms");
            // A finally block runs even after the catch returns null, so this flag and the issueSeq
            // read from sector 1 decide whether the key request is sent or onFail is raised. The
            // flag is only ever set to true here, never back to false.
            if (successed && !CardDataM1.issueSeq.isEmpty()) {
                // The first request asks for the code in the sector 15 slot, because getAliasCode
                // uses the returned key on sector 15.
                CardDataM1.sectorCode = CardDataM1.SECTOR15;
                
                // getAliasCode later overwrites aliasCode with the value read from sector 15, and
                // testGetKey's requests send that value.
                CardDataM1.aliasCode  = "0000000000000000";
                CardDataM1.psgnCode = "0000000000000000";  
                
                // issueSeq is parsed as hex and its decimal value is appended. For example,
                // "00000010" becomes 16, and "0081" + "16" is then padded to 12 characters. Its 8
                // hex chars are parsed as a long, so a set high bit stays positive.
                long i = Long.parseLong(CardDataM1.issueSeq,16);             
                LogUtil.i(CardDataM1.issueSeq + " [十六进制]---->[十进制] " + i);                
                
                CardDataM1.psgnCode = StringUtil.addZeroForNum( "0081" + i, 12);
                
                // Mirrors the codes into the shared CardDataCommon statics; cardType and cityCode
                // are set to fixed values.
                CardDataCommon.aliasCode = CardDataM1.aliasCode;
                CardDataCommon.psgnCode = CardDataM1.psgnCode;
                CardDataCommon.cardType = "1";
                CardDataCommon.cityCode = "0000";
                
                // The reply is delivered to handlerGetAliasCode on the main looper, which
                // continues in getAliasCode.
                String sendData = AppJsonUtil.getCardReadKeyForM1ReqInfo(20,CardDataM1.aliasCode,CardDataM1.psgnCode,CardDataM1.uniCode, CardDataM1.authCode, CardDataM1.issueSeq, CardDataM1.sectorCode);
                HttpHelper mHttpHelper = new HttpHelper(handlerGetAliasCode);
                mHttpHelper.doRequest(sendData);
            }else
            {
                // Reached when the try threw before successed was set, or when the sector 1 read
                // came back empty; the text in errorMsg is not passed on.
                operatorCallback.onFail(-1,new Exception("读卡失败,请重新读卡"));
            }
		}
		return rawInfo.toString();
	}

	/**
	 * Calendar.getInstance takes its own current time, so across midnight the one-year date can be
	 * a day after currentDate plus one year; with the default lenient calendar, 29 February
	 * becomes 1 March of the next year, and currentDateTimes drops the milliseconds.
	 */
	public void setCurrentDateTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		currentDateTime = sf.format(date);
		currentDate = currentDateTime.substring(0, 8);
		
		//addOneYear
		Calendar calendar = Calendar.getInstance(); 
		int year = calendar.get(Calendar.YEAR)+1; 
		calendar.set(Calendar.YEAR, year);
        currentDateAddOneYear = sf.format(calendar.getTime()).substring(0, 8);
        
		currentDateTimes = date.getTime()/1000;
	}

	/**
	 * Hex characters 0 to 32 cover all 16 bytes of the block.
	 */
	private String readCardByKeyA(String const_key, int sector, int block, boolean isclose) {
		return readCardByKeyA(const_key, sector, block, 0, 32, isclose);
	}

	/**
	 * 读取指定扇区块的数据,以及特定访问密码
	 * 
	 * @param const_key
	 *            访问密码
	 * @param sector
	 *            扇区号
	 * @param block
	 *            块号
	 * @return 数据
	 */
	private String readCardByKeyA(String const_key, int sector, int block, int from, int to, boolean isclose) {

		// from and to index the hex string at two characters per byte, so 0 and 16 take the first
		// eight bytes of the block.
		byte[] key = HexUtils.hexStringToBytes(const_key);
		String returnData = "";
        Config.startTime_Total = System.currentTimeMillis();
		try {
			// sectorToBlock gives the sector's first block, so block is relative to it; sector 15
			// block 1 is absolute block 61 on a card with four blocks per sector.
			int bindex = mfc.sectorToBlock(sector);
			// When the key is refused, the method raises onFail itself and returns the empty
			// string, so callers test isEmpty instead of catching.
			if (mfc.authenticateSectorWithKeyA(sector, key)) {
				String blockData = HexUtils.bytesToHexString(mfc.readBlock(bindex + block));

				String strLog = "S" + sector + "B" + block + ": " + blockData + "\n";

				LogUtil.d("readCardByKeyA:" + strLog);
				// A to value beyond 32 throws here and ends in the catch.
				returnData = blockData.substring(from, to);
				LogUtil.d("returnData:" + returnData);
			} else {
				operatorCallback.onFail(-1,new Exception("读取扇区" + sector + "时,密钥错误。"));
			}
		} catch (Exception e) {
			// An exception sets errorMsg and raises onFail, and an empty string is returned, as
			// when authentication fails.
			errorMsg = "读取扇区" + sector + "时,发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			operatorCallback.onFail(-1,new Exception(errorMsg));
		} finally {
		    Config.endTime_Total = System.currentTimeMillis();
            LogUtil.i("NanJingM1CardReader", "读卡全部运行时间：" + (Config.endTime_Total - Config.startTime_Total) + "ms");
			// Only readTag calls connect, so a close here would make every later readCardByKeyA on
			// this mfc fail until connect is called again.
			if (isclose) {

				LogUtil.i("NanJingM1CardReader", "关闭读卡器！");
				if (mfc != null) {
					try {
						mfc.close();
					} catch (IOException e) {
						ShowLog(e.getMessage());

					}
				}
			}
		}

		return returnData;
	}
	
    /**
     * Runs on the main looper; Gson maps the body into RespInfo with an M1CardKeyRespInfo business
     * part.
     */
    private void getAliasCode(String responseInfo) {
        Gson gson = new Gson();
        Type type = new TypeToken<RespInfo<M1CardKeyRespInfo>>() {
        }.getType();
        RespInfo<M1CardKeyRespInfo> respInfo = gson.fromJson(responseInfo, type);
      
        // An empty body or a response with no business part is a missing key too.
        if (respInfo == null || respInfo.getBusiness() == null || respInfo.getBusiness().getReadKey() == null) {
            operatorCallback.onFail(-2,new Exception("key为空！"));
        } else
        {
            // The returned key becomes the sector 15 key, and the first eight bytes of block 1
            // (hex characters 0 to 16) become the alias code.
            CardDataM1.S15Key = respInfo.getBusiness().getReadKey();
            respInfo.getBusiness().getRandomCode();
            CardDataM1.aliasCode = readCardByKeyA(CardDataM1.S15Key, 15, 1, 0, 16, false);
            
            LogUtil.i("NanJingM1CardReader","CardDataM1.aliasCode：" + CardDataM1.aliasCode);
            // The per-sector key checks start only after the alias code has been read, because
            // every request sends CardDataM1.aliasCode; a failed read has raised onFail already.
            if (!CardDataM1.aliasCode.isEmpty()) testGetKey();   
        }      
    }
	
    /**
     * 测试读取秘钥
     */
    private void testGetKey() {
        try {
            testGetKey(0);
            Thread.sleep(100);
            testGetKey(1);
            Thread.sleep(100);
            testGetKey(2);
            Thread.sleep(100);
            testGetKey(3);
            Thread.sleep(100);
            testGetKey(4);
            Thread.sleep(100);
            testGetKey(5);
            Thread.sleep(100);
            testGetKey(6);
            Thread.sleep(100);
            testGetKey(7);
            Thread.sleep(100);
            testGetKey(8);
            Thread.sleep(100);
            testGetKey(9);
            Thread.sleep(100);
            testGetKey(10);
            Thread.sleep(100);
            testGetKey(11);
            Thread.sleep(100);
            testGetKey(12);
            Thread.sleep(100);
            testGetKey(13);
            Thread.sleep(100);
            testGetKey(14);
            Thread.sleep(100);
            testGetKey(15);
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * 读取秘钥（扇区0和1的密钥已知，不向服务端请求）
     * @param extranSectorCode
     */
    private void testGetKey(int extranSectorCode)
    {
        // Sectors 0 and 1 keep the keys already used in readTag, so they send no request; the
        // other cases send the code from that sector's slot in sector 0 block 2, and a value
        // outside 0 to 15 keeps the previous sectorCode and still sends a request.
        boolean needGetKey = true;
        switch (extranSectorCode) {
        case 0:
            needGetKey = false;
            CardDataM1.sectorCode = CardDataM1.SECTOR0;
            LogUtil.i("NanJingM1CardReader","test key0");
            break;
        case 1:
            needGetKey = false;
            CardDataM1.sectorCode = CardDataM1.SECTOR1;
            LogUtil.i("NanJingM1CardReader","test key1");
            break;
        case 2:
            CardDataM1.sectorCode = CardDataM1.SECTOR2;
            break;
        case 3:
            CardDataM1.sectorCode = CardDataM1.SECTOR3;
            break;
        case 4:
            CardDataM1.sectorCode = CardDataM1.SECTOR4;
            break;
        case 5:
            CardDataM1.sectorCode = CardDataM1.SECTOR5;
            break;
        case 6:
            CardDataM1.sectorCode = CardDataM1.SECTOR6;
            break;
        case 7:
            CardDataM1.sectorCode = CardDataM1.SECTOR7;
            break;
        case 8:
            CardDataM1.sectorCode = CardDataM1.SECTOR8;
            break;
        case 9:
            CardDataM1.sectorCode = CardDataM1.SECTOR9;
            break;
        case 10:
            CardDataM1.sectorCode = CardDataM1.SECTOR10;
            break;
        case 11:
            CardDataM1.sectorCode = CardDataM1.SECTOR11;
            break;
        case 12:
            CardDataM1.sectorCode = CardDataM1.SECTOR12;
            break;
        case 13:
            CardDataM1.sectorCode = CardDataM1.SECTOR13;
            break;
        case 14:
            CardDataM1.sectorCode = CardDataM1.SECTOR14;
            break;
        case 15:
            CardDataM1.sectorCode = CardDataM1.SECTOR15;
            break;

        default:
            break;
        }
        
        // Each request also carries aliasCode, psgnCode, uniCode, authCode and issueSeq from the
        // earlier steps, so all of them must be set before this runs.
        if (needGetKey)
        {
            String sendData = AppJsonUtil.getCardReadKeyForM1ReqInfo(20,CardDataM1.aliasCode,CardDataM1.psgnCode,CardDataM1.uniCode, CardDataM1.authCode, CardDataM1.issueSeq, CardDataM1.sectorCode);
            HttpHelper mHttpHelper = new HttpHelper(handlerTestKey);
            mHttpHelper.doRequest(sendData);
        }
    }
	
	/**
	 * Bound to the main looper, so testKey and its card reads run there whatever thread HttpHelper
	 * uses; msg.obj is cast to String before the switch, and message codes other than the three
	 * listed are dropped.
	 */
	private Handler handlerTestKey = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String responseJson = (String) msg.obj;
			switch (msg.what) {
			case NetConstants.NET_OK:// 请求成功
				ShowLog("card info NetConstants.NET_OK");
				/**
				 * 请求结果
				 */
				testKey(responseJson);
				break;
			case NetConstants.NET_ERROR:// 无法连接服务器
				ShowLog("card info NetConstants.NET_ERROR");	
				operatorCallback.onFail(FailConstants.NET_ERROR,new Exception("网络连接失败"));
				break;
            case NetConstants.OTHER_ERROR:// 其他错误
                ShowLog("card info NetConstants.OTHER_ERROR");  
                operatorCallback.onFail(FailConstants.OTHER_ERROR,new Exception("服务器返回失败"));
                break;
			default:
				break;

			}
		}
	};
	
	/**
	 * Same dispatch as handlerTestKey, except that a successful reply continues in getAliasCode,
	 * which starts the per-sector requests.
	 */
	private Handler handlerGetAliasCode = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String responseJson = (String) msg.obj;
			switch (msg.what) {
			case NetConstants.NET_OK:// 请求成功
				ShowLog("card info NetConstants.NET_OK");
				getAliasCode(responseJson);			
				break;
			case NetConstants.NET_ERROR:// 无法连接服务器
				ShowLog("card info NetConstants.NET_ERROR");	   
                operatorCallback.onFail(FailConstants.NET_ERROR,new Exception("网络连接失败"));
				break;
            case NetConstants.OTHER_ERROR:// 其他错误
                ShowLog("card info NetConstants.OTHER_ERROR");  
                operatorCallback.onFail(FailConstants.OTHER_ERROR,new Exception("服务器返回失败"));
                break;
			default:
				break;
			}
		}

	};

    /**
     * 测试秘钥
     * @param responseInfo
     */
    private void testKey(String responseInfo) {
        String currentKey = "";
        Gson gson = new Gson();
        Type type = new TypeToken<RespInfo<M1CardKeyRespInfo>>() {
        }.getType();

        RespInfo<M1CardKeyRespInfo> respInfo = gson.fromJson(responseInfo, type);
        // The ternary, and the short-circuit || below it, keep getBusiness from being called on a
        // null respInfo.
        currentKey = respInfo == null || respInfo.getBusiness() == null ? null : respInfo.getBusiness().getReadKey();

        // The response is matched by the sector code it carries, not by request order. If several
        // sectors share a code, the key is stored and tried for each of them. A reply without a
        // key or a sector code fails.
        if (currentKey == null || respInfo.getBusiness().getSectorCode() == null) {
            operatorCallback.onFail(-2,new Exception("key为空！"));
        } else {

            String Sector = respInfo.getBusiness().getSectorCode();

            // Each match stores the key in that sector's field and checks it by reading block 0; a
            // refused key raises onFail through readCardByKeyA but stays stored, and a code that
            // matches no slot stores nothing and raises nothing.
            if (Sector.equals(CardDataM1.SECTOR0)) {
                CardDataM1.S0Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key0 ：");
                readCardByKeyA(CardDataM1.S0Key, 0, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR1)) {
                CardDataM1.S1Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key1 ：");
                readCardByKeyA(CardDataM1.S1Key, 1, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR2)) {
                CardDataM1.S2Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key2 ：");
                readCardByKeyA(CardDataM1.S2Key, 2, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR3)) {
                CardDataM1.S3Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key3 ：");
                readCardByKeyA(CardDataM1.S3Key, 3, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR4)) {
                CardDataM1.S4Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key4 ：");
                readCardByKeyA(CardDataM1.S4Key, 4, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR5)) {
                CardDataM1.S5Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key5 ：");
                readCardByKeyA(CardDataM1.S5Key, 5, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR6)) {
                CardDataM1.S6Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key6 ：");
                readCardByKeyA(CardDataM1.S6Key, 6, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR7)) {
                CardDataM1.S7Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key7 ：");
                readCardByKeyA(CardDataM1.S7Key, 7, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR8)) {
                CardDataM1.S8Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key8 ：");
                readCardByKeyA(CardDataM1.S8Key, 8, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR9)) {
                CardDataM1.S9Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key9 ：");
                readCardByKeyA(CardDataM1.S9Key, 9, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR10)) {
                CardDataM1.S10Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key10：");
                readCardByKeyA(CardDataM1.S10Key, 10, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR11)) {
                CardDataM1.S11Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key11：");
                readCardByKeyA(CardDataM1.S11Key, 11, 0, false);
            }

            if (Sector.equals(CardDataM1.SECTOR12)) {
                CardDataM1.S12Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key12：");
                readCardByKeyA(CardDataM1.S12Key, 12, 0, false);
            }

            if (Sector.equals(CardDataM1.SECTOR13)) {
                CardDataM1.S13Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key13：");
                readCardByKeyA(CardDataM1.S13Key, 13, 0, false);
            }

            if (Sector.equals(CardDataM1.SECTOR14)) {
                CardDataM1.S14Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key14：");
                readCardByKeyA(CardDataM1.S14Key, 14, 0, false);
            }
            if (Sector.equals(CardDataM1.SECTOR15)) {
                CardDataM1.S15Key = currentKey;
                LogUtil.i("NanJingM1CardReader","test key15：");
                readCardByKeyA(CardDataM1.S15Key, 15, 0, false);
            }
        }
    }

}
