/*
 * Receives WeChat callbacks: onCreate hands the launching intent to the WeChat API, which calls
 * back onReq or onResp on this activity. When Constant.phoneNo holds a number, a response is
 * treated as an in-app payment result and goes to appPayresp. Otherwise the response is forwarded
 * to FeatureMessageDispatcher, as every request is. When the MultiProcessCount value is set,
 * dispatched requests and responses are also packed into a bundle for ProcessMediator.
 * Show-message requests and mini-program responses carrying extra info relaunch the app with that
 * info.
 */
package com.app.yulin.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.yulin.YulinRechargeOrderQueryActivity;
import com.app.yulin.entity.Constant;
import com.app.yulin.util.WeiboDialogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.ProcessMediator;
import io.dcloud.common.DHInterface.FeatureMessageDispatcher;
import io.dcloud.common.DHInterface.IReflectAble;
import io.dcloud.common.adapter.util.AndroidResources;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,IReflectAble{

	/**
	 * Set in onCreate; decides whether onReq and onResp also pass results through ProcessMediator.
	 */
	boolean isMultiProcess = false;
	/**
	 * Loading dialog shown after a successful in-app payment and closed by the delayed task.
	 */
	private Dialog mWeiboDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from AndroidResources.getMetaValue; isMultiProcess only checks that the
        // count is non-empty, not what number it holds.
        String appid = AndroidResources.getMetaValue("WX_APPID");
        String mulP = AndroidResources.getMetaValue("MultiProcessCount");
        isMultiProcess = !TextUtils.isEmpty(mulP);
		try {
			// handleIntent parses the intent and calls onReq or onResp on this activity; the third
			// argument turns off signature checking, and exceptions are only printed.
			IWXAPI appApi = WXAPIFactory.createWXAPI(this, appid, false);
			appApi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
	public void onReq(BaseReq req) {
        // Every request is dispatched first, before any relaunch or forwarding, and the activity
        // finishes at the end.
        FeatureMessageDispatcher.dispatchMessage(req);
        if(req.getType()==ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX){// 微信展示消息时启动本应用
        	goToMsg(req);
        }
        if (isMultiProcess){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Labels the bundle as a request; onResp uses "BaseResp" for responses.
            bundle.putString("style", "BaseReq");
            req.toBundle(bundle);
            intent.putExtra("result",bundle);
            ProcessMediator.setResult(intent);
        }
        finish();
	}
    
    private void goToMsg(BaseReq req) {
		// Expects a ShowMessageFromWX.Req carrying a WXAppExtendObject, otherwise the casts throw
		// ClassCastException; the launch intent gets the extension info and a mini-program
		// launcher marker.
		ShowMessageFromWX.Req mReq = (ShowMessageFromWX.Req) req;
		WXAppExtendObject ext = (WXAppExtendObject) mReq.message.mediaObject;
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.putExtra("WX_SHOW_MESSAGE", ext.extInfo);
		intent.putExtra("__launcher__", "miniProgram");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		startActivity(intent);
	}
    
    /**
     * Unlike the request overload, this relaunches only when the mini program returned a non-empty
     * extMsg.
     */
    private void goToMsg(BaseResp resp) {
		WXLaunchMiniProgram.Resp mReq = (WXLaunchMiniProgram.Resp) resp;
		String extInfo = mReq.extMsg;
		if(!TextUtils.isEmpty(extInfo)){
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.putExtra("WX_SHOW_MESSAGE", extInfo);
			intent.putExtra("__launcher__", "miniProgram");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
        // 判断是否是应用内微信支付
        if (!"".equals(Constant.phoneNo)) {
        	// This path neither dispatches the response nor forwards it to ProcessMediator;
        	// appPayresp decides on its own whether to finish.
        	appPayresp(resp);
        } else {
        	// 如果是5+微信支付
            FeatureMessageDispatcher.dispatchMessage(resp);
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {// 启动小程序参数回调
    			//小程序返回到我们的app
    			goToMsg(resp);
    		}
            // Same forwarding as in onReq, but with the bundle labelled as a response.
            if (isMultiProcess){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("style", "BaseResp");
                resp.toBundle(bundle);
                intent.putExtra("result",bundle);
                ProcessMediator.setResult(intent);
            }
            finish();
        }
	}
	
	private void appPayresp(BaseResp resp) {
		System.out.println("onPayFinish, errCode = " + resp.errCode);
		// Only payment responses are handled; any other type leaves phoneNo set and the activity
		// open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// phoneNo is copied and then cleared, whatever the outcome, so later responses take
			// the dispatcher path and cannot reuse this number.
			final String phoneNo = Constant.phoneNo;
			Constant.phoneNo = "";
			// Codes -1, -2 and any code not listed just finish the activity; only 0 starts the
			// delayed jump to the order query screen.
			switch (resp.errCode){
				case -1:
					finish();
		            break;
				case -2:
					//用户取消
					finish();
		            break;
				case 0:
					//支付成功，延时后跳转到充值订单查询
					mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this,"处理中","请稍后");
					// Runs 3000 ms later on the Timer's own thread, closes the dialog and opens
					// YulinRechargeOrderQueryActivity with the phone number captured before it was
					// cleared.
					TimerTask task = new TimerTask(){
		                @Override
		                public void run() {
		                	WeiboDialogUtils.closeDialog(mWeiboDialog);
		    				Intent intent = new Intent();
		    				intent.setClass(WXPayEntryActivity.this, YulinRechargeOrderQueryActivity.class);
		    				intent.putExtra("phoneNo", phoneNo);
		    				startActivity(intent);
		                }
		            };
		            Timer timer = new Timer();
		            timer.schedule(task, 3000);
		            break;
				default:
					finish();
		            break;
			}
		}
	}

	/**
	 * 通知服务端订单支付成功
	 */
	private void sendSuccess(){
		// The network call runs on a new thread because Android does not allow network I/O on the
		// main thread.
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection con = null;
				BufferedReader buffer = null;
				
				try {
					// Sends Constant.pay_order_no as the out_trade_no query parameter of a POST;
					// connecting and reading each time out after 5000 ms.
					url = new URL("https://pay.example:9500/wxpay/wxPaySuccess?out_trade_no="+Constant.pay_order_no);
	            	con = (HttpURLConnection) url.openConnection();
	            	con.setRequestMethod("POST");// 提交模式
	            	con.setConnectTimeout(5000);// 连接超时时间
	            	con.setReadTimeout(5000);// 读取超时时间
	            	con.setUseCaches(false);// 不使用Cache
	            	con.setInstanceFollowRedirects(true);
	            	con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            	con.connect();// 上面设置好后连接
	            	DataOutputStream dos = new DataOutputStream(con.getOutputStream());// 得到输出流
	            	InputStream in = con.getInputStream();//获取返回值  
	                buffer = new BufferedReader(new InputStreamReader(in));  
	                String inputLine = null;  
	                StringBuilder resultBuffer = new StringBuilder();  
	                // Joins the whole reply, line by line, into one builder.
	                while ((inputLine = buffer.readLine()) != null) {  
	                    resultBuffer.append(inputLine);  
	                }  
	                resultBuffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					//关闭读取流和连接
					if(buffer!=null){
						// Runs whether or not the request failed: closes the reader, then
						// disconnects.
						try {
							buffer.close();
						} catch(Exception e){
							e.printStackTrace();
						}
					}
					if(con!=null){
						con.disconnect();
					}
				}
			}
		}).start();
    }
}
