package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.CardStatusBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CashWithdrawDesfireBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class NanJingCardReader {
	private static String FLAG_0 = "0";
	private static String FLAG_1 = "1";
	private int CARD_DESFIRE = 0;
	private static int OPT_RRDEEM = 1;
	String TAC = "";
	String mac2;
	String mac1;
	String rndNumber;
	String algorithmFalg;
	String keyVer;
	String onlineTransNu;
	long currentDateTimes;
	String currentDateTime;
	byte[] IV_V = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private NanJingCardCallback operatorCallback;
	private String errorMsg;
	private boolean successed = false;
	private String mPayOrderId = "";
	private String mTransType = "";
	private String mOrderNo = "";
	private String mOrderType = "0001";
	private String mOutAccCode = "";
	private String mCashWithDarwNo = "";
	private String mCashWithDarwType = "0001";

	CardOperator nfcOperator;

	@SuppressLint("SimpleDateFormat")
	public void cardStatusRecharge(String businessInfo) {
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<RespInfo<CardStatusBusiRespInfo>>() {
		}.getType();
		RespInfo<CardStatusBusiRespInfo> rs = gson.fromJson(businessInfo, type);
		// rs and rs.getBusiness() must be non-null. Only the two status fields are checked here.
		if (rs.getBusiness().getCardStatus() != null && rs.getBusiness().getLossStatus() != null) {
			CardDataCommon.cardStatus = rs.getBusiness().getCardStatus();
			CardDataCommon.lossStatus = rs.getBusiness().getLossStatus();
			// The blacklist result is reported with code 0 whether or not CARD_TYPE is 2.
			if (CardDataCommon.lossStatus.equalsIgnoreCase("1")) {
				if (CardDataCommon.CARD_TYPE == 2) {
					operatorCallback.onFail(0, new Exception("黑名单卡！"));
				} else {
					operatorCallback.onFail(0, new Exception("黑名单卡！"));
				}
			} else {
				if (CardDataCommon.lossStatus.equalsIgnoreCase("0")) {
					cardRecharge();
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("1")) {
					operatorCallback.onFail(1, new Exception("卡丢失！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("2")) {
					operatorCallback.onFail(2, new Exception("卡换卡！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("3")) {
					operatorCallback.onFail(3, new Exception("卡转值！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("4")) {
					operatorCallback.onFail(4, new Exception("卡片升级！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("5")) {
					operatorCallback.onFail(5, new Exception("卡冻结！"));
				} else {
					operatorCallback.onFail(6, new Exception("未知卡状态！"));
				}
			}
		} else {
			operatorCallback.onFail(-2, new Exception("卡状态为空！"));
		}

	}
	
	public void closeChannel() {
		// The channel is closed only when the Bluetooth flag is set and CARD_TYPE is 2.
		if (Config.bluetoothFlag) {
			if (CardDataCommon.CARD_TYPE == 2) {
				nfcOperator.closeChannel();
			}
		}
	}

	public void cardRecharge() {
		if (CardDataCommon.CARD_TYPE == 1) {
			// DESFIRE卡,圈存
			String tmpRtn = nfcOperator.sendApdu("905a00000301000000");
			if (isSWerror(tmpRtn)) {
				tmpRtn = nfcOperator.sendApdu("900A0000010200");
				if (isSWerror(tmpRtn)) {
					String authenticate = tmpRtn.substring(0, 16);
					String KEY_INDEX = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
					// Characters 12 to 20 of FILE15_ISSUER are parsed as hex. Any value above
					// 7FFFFFFF throws NumberFormatException.
					String KEY_VERSION = CardDataDesfire.FILE15_ISSUER.substring(9, 12) + "40000"
							+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16);
					/**
					 * 申请流水号
					 */
					CardDataCommon.psgnCode = KEY_VERSION;
					// rechargeSeq depends on currentDateTime, which is never assigned in this
					// class. It must be set before cardRecharge runs.
					CardDataCommon.rechargeSeq = KEY_VERSION + currentDateTime;
					/**
					 * 交易金额
					 */
					String tmpAmount = CardDataCommon.rechargeValue;
					// rechargeValue is four little-endian bytes in hex and must be at least 8
					// characters long. For example, "10270000" is reordered to "00002710", which
					// is 10000 cents, and line 119 formats that as "100.00".
					String TRANS_AMOUNT_stromedgou = tmpAmount.substring(6, 8) + tmpAmount.substring(4, 6)
							+ tmpAmount.substring(2, 4) + tmpAmount.substring(0, 2);
					DecimalFormat df = new DecimalFormat("0.00");
					// The integer is divided by 100f and formatted with "0.00", so the amount is
					// sent as yuan with two decimals. The hex must fit in a signed int, or
					// parseInt throws.
					String TRANS_AMOUNT = df.format((Float.parseFloat(Integer.parseInt(TRANS_AMOUNT_stromedgou, 16)
							/ 100f + "")));

					String BALANCE_BEFORE = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 8);
					String PSAM_NO = CardDataDesfire.FILE01_VALUE_LOADING.substring(16, 30);
					String PSAM_NO_LOADING = CardDataDesfire.file03_SequenceNumber;
					String CARD_VERSION = "" + Integer.parseInt(CardDataCommon.creditCount, 16);

					String sensiStr = KEY_VERSION + currentDateTime + "|" + currentDateTime + "|" + TRANS_AMOUNT
							+ "|" + CardDataCommon.CARD_Desfire_balance + "|" + BALANCE_BEFORE + "|" + PSAM_NO + "|"
							+ mPayOrderId + "|" + PSAM_NO_LOADING + "|" + mOrderType + "|" + mOrderNo + "|"
							+ CardDataCommon.cardClass + "|" + CardDataCommon.issueSeq + "|"
							+ CardDataCommon.enableDate + "|" + CARD_VERSION;
					// DESFIRE圈存
					HttpHelper doNanJingDesfireRechargeKey = new HttpHelper(handlerDesfireRecharge);
					doNanJingDesfireRechargeKey.doRequest(AppJsonUtil.getDesfireRechargeKeyReqInfo(
							1, CardDataCommon.CARD_UID, KEY_INDEX, mTransType,
							authenticate, mOutAccCode, sensiStr));
				} else {
					errorMsg = "Authenticate1失败！";
					operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
				}

			} else {
				errorMsg = "选择应用失败";
				operatorCallback.onFail(-2, new Exception("圈存失败"));
			}
		} else {
			// 01CPU卡,圈存
			/**
			 * 交易金额
			 */
			String tmpAmount = CardDataCommon.rechargeValue;
			// This is the same byte reversal as the DESFire branch. The reordered hex is also
			// placed directly into the initialise APDU on line 174, so both must stay in the same
			// order.
			String TRANS_AMOUNT_stromedgou = tmpAmount.substring(6, 8) + tmpAmount.substring(4, 6)
					+ tmpAmount.substring(2, 4) + tmpAmount.substring(0, 2);
			DecimalFormat df = new DecimalFormat("0.00");
			String TRANS_AMOUNT = df.format((Float.parseFloat(Integer.parseInt(TRANS_AMOUNT_stromedgou, 16) / 100f
					+ "")));
			ShowLog("开始选择CPU卡片");
			/**
			 * 选择应用
			 */
			String tmpRtn = nfcOperator.sendApdu("00A4040008A000000632010105" + "00");
			// The success path is taken when isSWerror returns true. A false result here gets
			// exactly one retry before the operation fails.
			if (!isSWerror(tmpRtn)) {
				// 选择失败时再试一次
				tmpRtn = nfcOperator.sendApdu("00A4040008A000000632010105" + "00");
				if (!isSWerror(tmpRtn)) {
					errorMsg = "00A4040008A000000632010105" + "00" + "失败";
					operatorCallback.onFail(-2, new Exception("圈存选择卡片失败"));
					return;
				}
			}
			/**
			 * 初始化圈存
			 */
			tmpRtn = nfcOperator.sendApdu("805000020B01" + TRANS_AMOUNT_stromedgou + CardDataCommon.deviceUnicode);
			LogUtil.d("tmpResult:" + tmpRtn);
			if (isSWerror(tmpRtn)) {
				// The initialise response is split at fixed offsets: balance (8), online serial
				// (4), key version (2), algorithm (2), random (8) and MAC1 (8). A response shorter
				// than 32 characters makes substring throw.
				CardDataCommon.oldBalance = tmpRtn.substring(0, 8);
				// oldBalance is stored in decimal. Line 340 compares it as a string against the
				// decimal newBalance.
				CardDataCommon.oldBalance = "" + Integer.parseInt(CardDataCommon.oldBalance, 16);
				onlineTransNu = tmpRtn.substring(8, 12);
				keyVer = tmpRtn.substring(12, 14);
				algorithmFalg = tmpRtn.substring(14, 16);
				rndNumber = tmpRtn.substring(16, 24);
				mac1 = tmpRtn.substring(24, 32);
				/**
				 * 修改敏感数据
				 */
				String sensiStr = CardDataCommon.oldBalance + "|" + onlineTransNu + "|" + rndNumber + "|"
						+ mac1 + "|" + TRANS_AMOUNT + "|" + CardDataCommon.deviceUnicode + "|"
						+ CardDataCommon.expirationDate + "|" + "00000000000000" + "|" + mPayOrderId + "|"
						+ mOrderType + "|" + mOrderNo + "|" + CardDataCommon.cardClass + "|"
						+ CardDataCommon.enableDate + "|" + CardDataCommon.attribution;
				ShowLog("敏感数据：" + sensiStr);
				CardDataCommon.initDatades = sensiStr;
				/**
				 * 获取MAC2
				 */
				CardDataCommon.rechargeSeq = CardDataCommon.psgnCode + currentDateTime;
				HttpHelper getNanJingCpuCardMac2 = new HttpHelper(handlerRecharge);
				getNanJingCpuCardMac2.doRequest(AppJsonUtil.getCpuMac2ReqInfo(2,
						mTransType, CardDataCommon.rechargeSeq, currentDateTime, mOutAccCode,
						CardDataCommon.initDatades));
			} else {
				errorMsg = "圈存初始化失败";
				operatorCallback.onFail(-2, new Exception("圈存初始化失败"));
			}
		}
	}

	public void changeDataFile05_BlackList() {
		CardDataDesfire.file05_BlacklistFalg = "04";
		// 时间
		String tmpDateTime = Long.toHexString(currentDateTimes);
		String tmpFormat = "00000000";
		// The hex time is left-padded to 8 characters. A value longer than 8 hex digits gives a
		// negative substring end and throws.
		CardDataDesfire.file05_TransDateTime = tmpFormat.substring(0, tmpFormat.length() - tmpDateTime.length())
				+ tmpDateTime;

		CardDataDesfire.file05_CompanyID = CardDataCommon.deviceUnicode.substring(4);
		CardDataDesfire.file05_DeviceID = CardDataCommon.deviceUnicode.substring(4);
	}

	/**
	 * Desfire卡
	 */
	public void desfireCashWithdraw(String responseInfo) {
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<RespInfo<CashWithdrawDesfireBusiRespInfo>>() {
			}.getType();
			RespInfo<CashWithdrawDesfireBusiRespInfo> rs = gson.fromJson(responseInfo, type);
			CashWithdrawDesfireBusiRespInfo ws = rs.getBusiness();
			// Only the operation result "10000" continues. Any other result, or null, reports the
			// server's description with code -3.
			if (ws.getOperationResult() != null && ws.getOperationResult().equalsIgnoreCase("10000")) {

			} else {
				operatorCallback.onFail(-3, new Exception(ws.getOperationDes()));
				return;
			}
			/**
			 * 2. 解密敏感数据
			 */
			String payDatas = ws.getSensitiveData();
			// A null sensitiveData field stops the flow before any key material is derived or any
			// APDU is sent.
			if (payDatas == null) {
				operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
				return;
			}

			String tdesWalletKey = DataChange.nanJingAesEnc(payDatas, ws.getAliasCode(), ws.getRandomCode());
			ShowLog("sensitiveData decrypted");
			String authenticateKey = tdesWalletKey.substring(0, 32);
			// The 24-byte key is built from characters 33 to 65 followed by 33 to 49, which is 32
			// + 16 = 48 hex characters. Character 32 is skipped. The decrypted string must be at
			// least 65 characters long.
			String desfireConsumeKey = tdesWalletKey.substring(33, 65) + tdesWalletKey.substring(33, 49);
			String tmpRtn = nfcOperator.sendApdu("90AF000010" + authenticateKey + "00");
			if (isSWerror(tmpRtn)) {

			} else {
				errorMsg = "Authenticate2失败！";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				// Every failure after authentication resets initDatades to "type|withdrawNo" and
				// calls nanjingCardFlushes with FLAG_0.
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			// When this test switch is 1, the flow stops after authentication and reports through
			// the flush path, so no value is changed on the card.
			if (Config.TestCardFlushes == 1) {
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			ShowLog("desfireConsumeKeytemp ready");

			/**
			 * 圈提
			 */
			byte[] desfireConsumeKeytemp = DataChange.HexStringToByteArray(desfireConsumeKey);
			String TRANS_AMOUNT = CardDataCommon.rechargeValue;
			String desfireCreditString = TRANS_AMOUNT + "00000000";
			byte[] desfireCreditData = DataChange.HexStringToByteArray(desfireCreditString);
			byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };
			String macString1 = DataChange.bytesToHexString(DataChange.des3EncodeCBC(desfireConsumeKeytemp, iv,
					desfireCreditData));
			ShowLog("macString1:" + macString1);
			tmpRtn = nfcOperator.sendApdu("90DC00000900" + TRANS_AMOUNT + macString1.substring(0, 8) + "00");
			if (isSWerror(tmpRtn)) {
			} else {
				errorMsg = "钱包减值失败";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			String tmpTime = Long.toHexString(currentDateTimes);
			String tmpFormat = "00000000";
			// This uses the same 8-character padding as line 214, with the same limit on
			// currentDateTimes.
			tmpTime = tmpFormat.substring(0, tmpFormat.length() - tmpTime.length()) + tmpTime;

			tmpRtn = "210001037992" + tmpTime + "00" + TRANS_AMOUNT;
			// The check code is calculated over the assembled record before it is wrapped in the
			// write APDU, so it has to be appended last.
			tmpRtn += DataChange.getCheckCode(tmpRtn);
			tmpRtn = nfcOperator.sendApdu("903b00001704000000100000" + tmpRtn + "00");
			if (isSWerror(tmpRtn)) {
			} else {
				errorMsg = "钱包减值失败";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}
			// 计算MAC
			String macString2 = DataChange.bytesToHexString(DataChange.des3EncodeCBC(desfireConsumeKeytemp, IV_V,
					DataChange.HexStringToByteArray("0100000000000000")));
			ShowLog("macString2:" + macString2);
			tmpRtn = nfcOperator.sendApdu("90DC0000090301000000" + macString2.substring(0, 8) + "00");
			if (isSWerror(tmpRtn)) {
			} else {
				errorMsg = "钱包减值失败";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			// When this test switch is 1, the flow stops after the debit and log writes but before
			// commit, reporting with FLAG_1 instead of FLAG_0.
			if (Config.TestGrayTarns == 1) {
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_1, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			// Commit
			nfcOperator.sendApdu("90C7000000");
			// GetValue
			tmpRtn = nfcOperator.sendApdu("906C0000010000");
			if (isSWerror(tmpRtn)) {
				// The returned value is little-endian, so it is reversed before parsing. For
				// example, "10270000" becomes 10000.
				CardDataCommon.newBalance = "" + Integer.parseInt(tmpRtn.substring(6, 8) + tmpRtn.substring(4, 6)
						+ tmpRtn.substring(2, 4) + tmpRtn.substring(0, 2), 16);
				// If the balance is unchanged, the debit is treated as not applied and goes to the
				// flush path. Otherwise initDatades is built with an empty TAC and MAC2, and
				// nanjingCardBlend is called.
				if (CardDataCommon.newBalance.equalsIgnoreCase(CardDataCommon.oldBalance)) {
					String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
					LogUtil.d("敏感数据：" + taciso);
					CardDataCommon.initDatades = taciso;
					nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				} else {
					TAC = "";
					mac2 = "";
					CardDataCommon.initDatades = CardDataCommon.rechargeSeq + "|" + TAC + "|" + mac2 + "|"
							+ mCashWithDarwType + "|" + mCashWithDarwNo;
					nanjingCardBlend(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				}
			} else {
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				// A response ending in "ffff" is reported with FLAG_1. Any other failed read uses
				// FLAG_0.
				if (tmpRtn.endsWith("ffff")) {
					nanjingCardFlushes(FLAG_1, CARD_DESFIRE, OPT_RRDEEM);
				} else {
					nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				}
				return;
			}
			// successed is set only when the flow reaches this line, so it stays false on every
			// early return.
			successed = true;
		} catch (Exception e) {
			// An exception here only records errorMsg and does not invoke operatorCallback.
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}
	}
}
