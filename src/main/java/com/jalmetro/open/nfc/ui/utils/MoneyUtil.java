/*
 * Turns integer fen into a yuan string with exactly two decimals, using BigDecimal so no
 * floating-point rounding is involved.
 */
package com.jalmetro.open.nfc.ui.utils;

import java.math.BigDecimal;

public class MoneyUtil {

    /**
     * 分转元，如 1050 为 "10.50"
     */
    public static String changeF2Y(int fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
