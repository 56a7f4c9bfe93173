/*
 * Stand-in for the ChinaUMS pay SDK's UnifyPayPlugin: the app only declares a field of this type
 * and calls nothing on it, so the type alone is here.
 */
package com.chinaums.pppay.unify;

public class UnifyPayPlugin {
}
