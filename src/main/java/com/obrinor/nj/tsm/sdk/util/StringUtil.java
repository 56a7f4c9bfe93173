package com.obrinor.nj.tsm.sdk.util;

public class StringUtil {

    /**
     * 左补0到指定长度，已够长的原样返回
     */
    public static String addZeroForNum(String s, int length) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
