/*
 * Alipay result type for this package; the constructor hands the raw map to AliPayResult, which
 * reads the fields there.
 */
package app.nfc.pay;

import com.app.yulin.entity.AliPayResult;

import java.util.Map;

/**
 * 支付宝支付结果，与 AliPayResult 相同；结果在构造时已解析
 */
public class PayResult extends AliPayResult {

    public PayResult(Map<String, String> rawResult) {
        super(rawResult);
    }

    public void parse() {
    }
}
