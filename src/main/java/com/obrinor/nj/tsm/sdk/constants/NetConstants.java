/*
 * Result codes in the 100 range, separate from FailConstants' negative codes.
 */
package com.obrinor.nj.tsm.sdk.constants;

public class NetConstants {

    public static final int NET_OK = 100;

    public static final int NET_ERROR = 101;

    public static final int OTHER_ERROR = 102;


}
