package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataCpu;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

@SuppressLint("NewApi")
public class NanJingCardReader {
	CardOperator nfcOperator;
	private String cardNumber;
	private NanJingCardCallback operatorCallback;
	private String errorMsg;
	private boolean successed = false;
	String currentDateTime;

	//读取卡片信息，之后查询卡信息或申请地铁权益
	public void doReadMetroRightsCardCup(int i) {
		try {
		// Reset on every call so a success from an earlier read cannot make the finally block send
		// a request.
		successed = false;
		Config.startTime_Total = System.currentTimeMillis();
		String result;
		String return_getBal = null;
		String return_readCardId = null;
		try {
			ShowLog("开始读取CPU卡片基本信息");
			// 选择主目录
			result = nfcOperator
					.sendApdu("00A4040008A00000063201010500");
			// Each step runs only when isSWerror returns true for the previous response; any other
			// result stops the chain with errorMsg set.
			if (isSWerror(result)) {
				// 读15文件
				result = nfcOperator
						.sendApdu("00B095001E");
				if (isSWerror(result) && result.length() >= 10) {
					// The last 4 hex characters of each response are dropped before storing the
					// file data.
					CardDataCpu.FID15_COMMON = result.substring(0,
							result.length() - 4);
					cardNumber = result.substring(21, 40);

					// 读取交通联合管理文件 0019
					result = nfcOperator
							.sendApdu("00B0990040");
					if (isSWerror(result)) {
						CardDataCpu.FID19_MANAGE = result.substring(0,
								result.length() - 4);
						// 读取交通联合管理信息文件
						result = nfcOperator
								.sendApdu("00B097003C");
						if (isSWerror(result)) {
							CardDataCpu.FID17_MANAGE_INFO = result.substring(0,
									result.length() - 4);

							CardDataCommon.aliasCode = CardDataCpu.FID15_COMMON
									.substring(21, 40);
							CardDataCommon.cityCode = CardDataCpu.FID17_MANAGE_INFO
									.substring(12, 16);
							CardDataCommon.psgnCode = Integer.parseInt(
									CardDataCpu.FID19_MANAGE.substring(8, 16),
									16) + "";
							// Left-pads the decimal number to 8 digits, e.g. hex "000000FF" gives
							// 255 and then "00000255"; a value over 8 digits makes the substring
							// length negative and throws, which ends in the catch as a failed
							// read.
							CardDataCommon.psgnCode = "00000000"
									.substring(
											0,
											8 - CardDataCommon.psgnCode.length())
									+ CardDataCommon.psgnCode;
							// The final psgnCode is 3 characters of FID19, then "50000", then the
							// 8 padded digits, 16 characters in all.
							CardDataCommon.psgnCode = CardDataCpu.FID19_MANAGE
									.substring(5, 8) + "50000"
									+ CardDataCommon.psgnCode;
							CardDataCommon.cardType = "5";
							// Mode 2 only records the current card as the "old" card and skips the
							// basic-info and rights reads; the finally block still runs and sends
							// the card-info request.
							if(i ==2){
								// 只记下当前卡片信息，不再读基本信息和权益文件
								CardDataCommon.oldAliasCode = CardDataCommon.aliasCode;
								CardDataCommon.oldPsgnCode = CardDataCommon.psgnCode;
								CardDataCommon.oldCardType = "5";
								successed = true;
								return;
							}
							// 读基本信息
							result = nfcOperator
									.sendApdu("00B0960037");
							if (isSWerror(result)) {
								if (result.length() >= 10) {
									CardDataCpu.FID16_BASIC_INFO = result
											.substring(0, result.length() - 4);
									return_getBal = CardDataCpu.FID16_BASIC_INFO
											.substring(4, 44);

									return_readCardId = CardDataCpu.FID16_BASIC_INFO
											.substring(44, 108);
									// 读权益文件
									result = nfcOperator
											.sendApdu("00B20" + Integer.toHexString(2) + "3c40");
									if (isSWerror(result)) {
										CardDataCpu.METRO_RIGHTS_INFO = result
												.substring(0,
														result.length() - 4);
										successed = true;
									}else{
										//读权益文件失败
										errorMsg = "读权益文件失败";
									}

								} else {
									//读基本信息失败
									errorMsg = "00B0960037失败";
								}

							}else{
								//读基本信息失败
								errorMsg = "00B0960037失败";
							}


						} else {
							// 卡片管理信息读取失败
							errorMsg = "00B097003C失败";
						}

					} else {
						// 卡片不可用,管理文件读取失败
						errorMsg = "00B0990040失败";
					}
				} else {
					// 卡片不可用，信息读取失败
					errorMsg = "00B095001E失败";
				}
			}else{
				//主目录选择失败
				errorMsg = "00A4040008A00000063201010500失败";
			}
		} catch (Exception e) {
			// 防止意外情况
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "("
					+ e.toString() + ")";
		} finally {
			// The finally block reports the outcome on every path, including the early return and
			// caught exceptions; only success sends a request.
			Config.endTime_Total = System.currentTimeMillis();
			LogUtil.i("NanJingCardReader",
					"读卡全部运行时间："
							+ (Config.endTime_Total - Config.startTime_Total)
							+ "ms");
			if (successed) {
				if(i ==2){
					CardDataCommon.initDatades = "" + "|" + "0000" + "|"
							+ "";
					HttpHelper httpHelper = new HttpHelper(handlerCardInfo);
					httpHelper.doRequest(AppJsonUtil.getCardInfoReqInfo(
							9, CardDataCommon.initDatades));
				}else{
					// The sequence is aliasCode followed by currentDateTime, which this method
					// never sets.
					CardDataCommon.rechargeSeq = CardDataCommon.aliasCode
							+ currentDateTime;
					HttpHelper httpHelper = new HttpHelper(handlerMetroRightApplyCheck);
					// This uses the old* codes saved by an earlier mode-2 read, not the card just
					// read, so a mode-2 read must come first.
					httpHelper.doRequest(AppJsonUtil.getMetroRightApplyReqInfo(
							21, CardDataCommon.oldAliasCode,
							CardDataCommon.oldPsgnCode, CardDataCommon.oldCardType, return_getBal,
							return_readCardId, CardDataCommon.rechargeSeq));
				}
			} else {
				operatorCallback.onFail(-1, new Exception("读卡失败,请重新读卡"));
			}
		}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
