package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.NJTransactionDetail;
import com.obrinor.nj.tsm.sdk.pojo.RecordInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NanJingCardReader {

	private ArrayList<NJTransactionDetail> transactionsArrayList;
	private String cardNumber;

	private String cardBalance;
	private String cardOlnSeq = "";
	String currentDateTime;
	private String errorMsg;
	private boolean successed = false;
	RecordsInfo mRecordsInfo = new RecordsInfo();

	int operType;

	private NanJingCardCallback operatorCallback;

	CardOperator nfcOperator;

	private String mCardNo = "";

	/**
	 * Reads application files 01, 05, 13, 14, 15 and the record file 04 in order, filling the
	 * static CardDataDesfire/CardDataCommon fields. On failure it sets errorMsg and returns
	 * without a callback; successed is set only if every step completes.
	 */
	public void doReadCardDesfire_NoBalance() {
		try {
			String oapdu = "";
			ShowLog("开始读取desfire卡片基本信息");
			// 选择应用
			oapdu = "905a00000301000000";
			oapdu = nfcOperator.sendApdu(oapdu);
			// isSWerror returns true on success here, despite its name; every read below uses the
			// same negated check.
			if (!isSWerror(oapdu)) {
				errorMsg = "选择应用失败";
				return;
			}
			// 01 充值文件
			oapdu = nfcOperator.sendApdu("90BD0000070100000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取充值文件失败";
				return;
			}

			// Fewer than 10 chars means the response holds at most 3 bytes of data before the
			// 2-byte status word; this is treated as a failed read.
			if (oapdu.length() < 10) {
				errorMsg = "读取充值文件失败";
				return;
			}
			// Strips the trailing 4 hex chars (status word) so only file data is stored in the
			// shared static holder.
			CardDataDesfire.FILE01_VALUE_LOADING = oapdu
					.substring(0, oapdu.length() - 4);

			// 05黑名单
			oapdu = nfcOperator.sendApdu("90BD0000070500000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取黑名单文件失败";
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取黑名单文件失败";
				return;
			}
			CardDataDesfire.FILE05_BLACKLIST = oapdu.substring(0,
					oapdu.length() - 4);
			CardDataDesfire.parseFile05_BlackList();
			// 13 持卡人信息
			oapdu = nfcOperator.sendApdu("90BD0000070d00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			CardDataDesfire.FILE13_HOLDER = oapdu.substring(0,
					oapdu.length() - 4);
			// 14售卡信息
			oapdu = nfcOperator.sendApdu("90BD0000070E00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			CardDataDesfire.FILE14_SALE = oapdu.substring(0,
					oapdu.length() - 4);
			// 发卡方数据文件15
			oapdu = nfcOperator.sendApdu("90bd0000070f00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取卡号失败";
				return;
			}

			if (oapdu.length() < 10) {
				errorMsg = "读取卡号失败";
				return;
			}
			CardDataDesfire.FILE15_ISSUER = oapdu.substring(0,
					oapdu.length() - 4);

			// Card number is hex characters 50..61 of the raw file-15 response; this relies on
			// file 15 being at least 31 bytes, and a shorter file throws StringIndexOutOfBounds,
			// caught below as a generic error.
			cardNumber = oapdu.substring(50, 62);
			ShowLog("cardNumber" + cardNumber);
			// 04交易记录，以91AF结尾时继续读取后续数据
			oapdu = nfcOperator.sendApdu("90bb0000070400000000000000");
			StringBuilder sbData = new StringBuilder();
			boolean bOK = false;
			// The card answers 91AF while more record data remains, so 90AF is sent until any
			// other status arrives. A final status other than 9000/9100/91AF is not appended and
			// still ends the loop.
			while (true) {
				if (oapdu.endsWith("9000") || oapdu.endsWith("9100")
						|| oapdu.endsWith("91AF")) {
					sbData.append(oapdu.substring(0, oapdu.length() - 4));
				}
				if (oapdu.endsWith("91AF")) {
					oapdu = nfcOperator.sendApdu("90AF000000");
				} else {
					bOK = true;
				}
				if (bOK)
					break;
			}

			transactionsArrayList = new ArrayList<NJTransactionDetail>();
			// 取到数据
			String data2 = sbData.toString();
			CardDataDesfire.FILE04_RECORDS = data2;
			ShowLog("data2" + data2);
			// Records are 16 bytes (32 hex chars); a trailing partial record is ignored. add(0,
			// ...) reverses card order, so the last record read is first in the list. recordInfos
			// below keeps card order.
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐一添加交易记录到集合中
				transactionsArrayList.add(0, new NJTransactionDetail(data2
						.substring(index, index + 32)));
			}

			List<RecordInfo> recordInfos = new ArrayList<RecordInfo>(); // 消费记录对象
			recordInfos.removeAll(recordInfos);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐条解析交易记录
				String data3 = data2.substring(index, index + 32);
				RecordInfo recordInfo = new RecordInfo();
				String moneyType = data3.substring(20, 22);
				recordInfo.setRecordsType(moneyType);// 交易类型
				// 交易时间
				String date = data3.substring(12, 20);
				// Record time is a big-endian hex count of seconds at chars 12..19. Types other
				// than 0b, 11 and 00 have 28800 s (8 h) subtracted before the milliseconds
				// conversion; e.g. 0x5A000000 on type 06 becomes (1509949440 - 28800) * 1000.
				Long time = (Long.valueOf(date, 16) - (moneyType.equals("0b")
						|| moneyType.equals("11") || moneyType.equals("00") ? 0
						: 28800)) * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(Long.parseLong(time + ""));
				recordInfo.setRecordsTime(dateString);
				// 交易金额
				int balance = Integer.parseInt(data3.substring(26, 28)
						+ data3.substring(24, 26) + data3.substring(22, 24), 16);
				// The two digits after the point are built separately so cents always print with
				// two digits, e.g. 5 cents gives "0.05".
				recordInfo.setRecordsValue(balance / 100 + "."
						+ (balance % 100 / 10) + (balance % 100 % 10) + "");
				recordInfos.add(recordInfo);
			}
			mRecordsInfo.setRecordsInfos(recordInfos);

			// 全局属性，充值用
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(
					46, 62);// 卡别名
			CardDataCommon.cardType = "4";// 卡种
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(
					4, 8);// 城市代码
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER
					.substring(9, 12);
			// psgnCode is issuer code + "40000" + decimal value of hex chars 12..19; e.g.
			// 0x000001F4 appends "500".
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"
					+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(
							12, 20), 16);

			CardDataCommon.expirationDate = CardDataDesfire.FILE01_VALUE_LOADING
					.substring(0, 8);// 有效截至日期

			successed = true;

		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}
	}

	/**
	 * Same read sequence as doReadCardDesfire_NoBalance, but failures are reported through
	 * operatorCallback (-2 for read failures, -3 for check-code failures), and cardRecharge runs
	 * only after every check passes.
	 */
	public void doReadCardDesfireRecharge() {
		try {
			String oapdu = "";
			ShowLog("开始读取desfire卡片基本信息");
			// 选择应用
			oapdu = "905a00000301000000";
			oapdu = nfcOperator.sendApdu(oapdu);
			if (!isSWerror(oapdu)) {
				errorMsg = "选择应用失败";

				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			// 01 充值文件
			oapdu = nfcOperator.sendApdu("90BD0000070100000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取充值文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));

				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取充值文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE01_VALUE_LOADING = oapdu.substring(0,
					oapdu.length() - 4);

			// 校验充值文件
			boolean bFile012DXZJY = DataChange.nanJingFileCheckCode(CardDataDesfire.FILE01_VALUE_LOADING);
			if (!bFile012DXZJY) {
				operatorCallback.onFail(-3, new Exception(
						"充值文件校验错误，无效卡"));
				return;
			}

			// 解析充值文件
			CardDataDesfire.parseFile01_Value_Loading();

			// 05黑名单
			oapdu = nfcOperator.sendApdu("90BD0000070500000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取黑名单文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取黑名单文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE05_BLACKLIST = oapdu.substring(0,
					oapdu.length() - 4);
			CardDataDesfire.parseFile05_BlackList();
			// 13 持卡人信息
			oapdu = nfcOperator.sendApdu("90BD0000070d00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE13_HOLDER = oapdu.substring(0,
					oapdu.length() - 4);
			// 14售卡信息
			oapdu = nfcOperator.sendApdu("90BD0000070E00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE14_SALE = oapdu.substring(0,
					oapdu.length() - 4);
			// 发卡方数据文件15
			oapdu = nfcOperator.sendApdu("90bd0000070f00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取卡号失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}

			if (oapdu.length() < 10) {
				errorMsg = "读取卡号失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE15_ISSUER = oapdu.substring(0,
					oapdu.length() - 4);
			// 校验发卡方数据文件
			if(!DataChange.nanJingFileCheckCode(CardDataDesfire.FILE15_ISSUER))
			{
				operatorCallback.onFail(-3, new Exception(
						"发卡方数据文件校验错误，无效卡"));
				return;
			}

			cardNumber = oapdu.substring(50, 62);
			//判断卡号是否一致，不一致取消圈存。
			if(!mCardNo.equalsIgnoreCase(cardNumber))
			{
				operatorCallback.onFail(-2, new Exception(
						"圈存失败，传入卡号不一致！"));
				return;
			}
			ShowLog("cardNumber" + cardNumber);
			// 04交易记录，以91AF结尾时继续读取后续数据
			oapdu = nfcOperator.sendApdu("90bb0000070400000000000000");
			StringBuilder sbData = new StringBuilder();
			boolean bOK = false;
			while (true) {
				if (oapdu.endsWith("9000") || oapdu.endsWith("9100")
						|| oapdu.endsWith("91AF")) {
					sbData.append(oapdu.substring(0, oapdu.length() - 4));
				}
				if (oapdu.endsWith("91AF")) {
					oapdu = nfcOperator.sendApdu("90AF000000");
				} else {
					bOK = true;
				}
				if (bOK)
					break;
			}

			transactionsArrayList = new ArrayList<NJTransactionDetail>();
			// 取到数据
			String data2 = sbData.toString();
			ShowLog("data2" + data2);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐一添加交易记录到集合中
				transactionsArrayList.add(0, new NJTransactionDetail(data2
						.substring(index, index + 32)));
			}

			List<RecordInfo> recordInfos = new ArrayList<RecordInfo>(); // 消费记录对象
			recordInfos.removeAll(recordInfos);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐条解析交易记录
				String data3 = data2.substring(index, index + 32);
				RecordInfo recordInfo = new RecordInfo();
				String moneyType = data3.substring(20, 22);
				recordInfo.setRecordsType(moneyType);// 交易类型
				// 交易时间
				String date = data3.substring(12, 20);
				Long time = (Long.valueOf(date, 16) - (moneyType.equals("0b")
						|| moneyType.equals("11") || moneyType.equals("00") ? 0
						: 28800)) * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(Long.parseLong(time + ""));
				recordInfo.setRecordsTime(dateString);
				// 交易金额
				int balance = Integer.parseInt(data3.substring(26, 28)
						+ data3.substring(24, 26) + data3.substring(22, 24), 16);
				recordInfo.setRecordsValue(balance / 100 + "."
						+ (balance % 100 / 10) + (balance % 100 % 10) + "");
				recordInfos.add(recordInfo);
			}
			mRecordsInfo.setRecordsInfos(recordInfos);
			ShowLog("transactionsArrayList.toString():"
					+ transactionsArrayList.toString());
			// FILE04_RECORDS holds a readable listing here, newest first, not the raw hex stored
			// by the no-balance read.
			CardDataDesfire.FILE04_RECORDS = "交易记录：";
			for (int i = 0; i < transactionsArrayList.size(); i++) {
				CardDataDesfire.FILE04_RECORDS = CardDataDesfire.FILE04_RECORDS
						+ "\n" + transactionsArrayList.get(i);
			}
			// 全局属性，充值用
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(
					46, 62);// 卡别名
			CardDataCommon.cardType = "4";// 卡种
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(
					4, 8);// 城市代码
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER
					.substring(9, 12);
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"
					+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(
							12, 20), 16);

			cardRecharge();

		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ArrayList<NJTransactionDetail> getTransactionsArrayList() {
		return transactionsArrayList;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardBalance() {
		return cardBalance;
	}

	public RecordsInfo getRecordsInfos() {
		return mRecordsInfo;
	}

	public String getCardOlnSeq() {
		return cardOlnSeq;
	}

	public String getCardValidDate() {
		return CardDataCommon.ValidDate;
	}

	public String getCityCode() {
		return CardDataCommon.cityCode;
	}

	/**
	 * operType 1 selects the card-update request and 2 the year-check request in
	 * doOperateCardDesfire. CARD_TYPE 2 routes to the CUP path.
	 */
	public void cardUpdate(String classify,
			NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		operType = 1;
		if (CardDataCommon.CARD_TYPE == 2) {
			doOperateCardCup(classify);
		} else {
			doOperateCardDesfire(classify);
		}
	}

	/**
	 * 卡年检
	 *
	 * @param classify
	 */
	public void cardYearCheck(String classify,
			NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		operType = 2;
		if (CardDataCommon.CARD_TYPE == 2) {
			doOperateCardCup(classify);
		} else {
			doOperateCardDesfire(classify);
		}

	}

	/**
	 * 获取m1卡读写key
	 */
	public void m1CardReadKey(NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		getM1CardReadKey();
	}

	/**
	 * 申请地铁权益
	 */
	public void metroRightApply(NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		if (CardDataCommon.CARD_TYPE == 2) {
			// 银联卡
			doReadMetroRightsCardCup(1);
		} else {
			// desfire卡
			doReadMetroRightsCardDesfire(1);
		}
	}

	// Desfire卡：读取卡文件后发起卡更新或年检校验请求
	public void doOperateCardDesfire(String classify) {
		String oapdu;
		String holder;

		try {

			// 选择应用
			oapdu = "905a00000301000000";
			oapdu = nfcOperator.sendApdu(oapdu);
			if (!isSWerror(oapdu)) {

				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			// 01 充值文件
			oapdu = nfcOperator.sendApdu("90BD0000070100000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}

			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE01_VALUE_LOADING = oapdu.substring(0,
					oapdu.length() - 4);
			// 解析充值文件
			CardDataDesfire.parseFile01_Value_Loading();

			// 05黑名单
			oapdu = nfcOperator.sendApdu("90BD0000070500000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE05_BLACKLIST = oapdu.substring(0,
					oapdu.length() - 4);

			// 13 持卡人信息
			oapdu = nfcOperator.sendApdu("90BD0000070d00000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE13_HOLDER = oapdu.substring(0,
					oapdu.length() - 4);

			// 14售卡信息
			oapdu = nfcOperator.sendApdu("90BD0000070E00000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE14_SALE = oapdu.substring(0,
					oapdu.length() - 4);

			// 发卡方数据文件15
			oapdu = nfcOperator.sendApdu("90bd0000070f00000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}

			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE15_ISSUER = oapdu.substring(0,
					oapdu.length() - 4);
			// 卡号
			cardNumber = oapdu.substring(50, 62);
			CardDataCommon.CARD_cardNumber = cardNumber;
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(
					46, 62);// 卡别名
			CardDataCommon.cardType = "4";// 卡种
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(
					4, 8);// 城市代码
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER
					.substring(9, 12);
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"
					+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(
							12, 20), 16);

			CardDataCommon.classify = classify;
			// 持卡人信息
			holder = CardDataDesfire.FILE13_HOLDER.substring(2, 22);

			// 获取有效日期
			CardDataCommon.ValidDate = CardDataDesfire.FILE01_VALUE_LOADING
					.substring(0, 8);
			// 卡类型，补零到三位
			int cardType = Integer.valueOf(
					CardDataDesfire.FILE14_SALE.substring(38, 40), 16)
					.intValue();
			if (cardType >= 100)
				CardDataCommon.cardClass = String.valueOf(cardType);
			else if (cardType >= 10)
				CardDataCommon.cardClass = "0" + String.valueOf(cardType);
			else
				CardDataCommon.cardClass = "00" + String.valueOf(cardType);
			// The recharge sequence is aliasCode followed by the time set in setCurrentDateTime,
			// so it changes with each operation call.
			CardDataCommon.rechargeSeq = CardDataCommon.aliasCode
					+ currentDateTime;// 充值流水号
			String json;
			if (operType == 1) {
				// 14 and 17 are passed unchanged to the request builders for update and year check
				// respectively.
				json = AppJsonUtil.getCardUpdateCheckReqInfo(
						14, classify,
						CardDataCommon.cardClass, CardDataCommon.ValidDate,
						null, holder, CardDataCommon.rechargeSeq);
			} else {
				json = AppJsonUtil.getCardYearCheckReqInfo(
						17, classify,
						CardDataCommon.cardClass, CardDataCommon.ValidDate,
						CardDataCommon.rechargeSeq);
			}
			LogUtil.d("NanJingCardReader",
					"desfire,CardDataCommon.initDatades:"
							+ CardDataCommon.initDatades);
			HttpHelper httpHelper = new HttpHelper(handlerCardOperCheck);
			httpHelper.doRequest(json);
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}

	}

}
