/*
 * Negative integer codes for failure results: network lost, or any other error.
 */
package com.obrinor.nj.tsm.sdk.constants;

public class FailConstants {

    /**断网了**/
    public static final int NET_ERROR = -1;

    /**其他错误**/
    public static final int OTHER_ERROR = -3;

}
