/*
 * Checks whether READ_PHONE_STATE is granted. If it is not, it asks PermissionUtils to request it
 * with code 1001 and returns false, so callers continue only on true or in their permission-result
 * handling for that code.
 */
package com.app.yulin.util;

import android.Manifest;
import android.content.Context;

public class LocarionPermissionUtils {
	//读取手机状态权限请求码
	public static final int CODE_READ_PHONE_STATE = 1001;

	/**
	 * 检查是否有读取手机状态权限，没有则发起请求
	 */
	public static boolean checkPhonePermission(Context context, Object object) {
		// 权限请求列表
		String[] permissions = new String[1];
		permissions[0] = Manifest.permission.READ_PHONE_STATE;
		//判断是否开启了权限
		if (!PermissionUtils.checkPermissionIsGranted(context, Manifest.permission.READ_PHONE_STATE)) {
			PermissionUtils.requestPermissions(object, permissions, CODE_READ_PHONE_STATE);
			return false;
		}
		return true;
	}
}
