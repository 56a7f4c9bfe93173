package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 混合错误返回信息
 */
public class BlendBusiRespInfo extends BaseBusiRespInfo{
}
