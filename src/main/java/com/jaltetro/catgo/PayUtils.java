/*
 * Starts payments for the Unity side: WeChat Pay from a single "&"-joined parameter string sent
 * through MyApplication.wxapi, and Alipay by running PayTask on a new background thread.
 */
package com.jaltetro.catgo;

import com.alipay.sdk.app.PayTask;
import com.jaltetro.catgo.wxapi.AppConst;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unity3d.player.UnityPlayer;

public class PayUtils {

	public static void PayWX(String info){
		// Expects at least five fields in the order prepay_id&sign&mch_id&nonceStr&timestamp, e.g.
		// "p&s&m&n&t"; fewer fields throw ArrayIndexOutOfBoundsException.
		String[] arr = info.split("&");
		String prepay_id=arr[0];
		String sign=arr[1];
		String mch_id=arr[2];
		String nonceStr=arr[3];
		String time=arr[4];

		PayReq req = new PayReq();
		req.appId = AppConst.WEIXIN_APP_ID;
		req.partnerId = mch_id;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp =time;
		req.sign = sign;

		MyApplication.wxapi.registerApp(AppConst.WEIXIN_APP_ID);

		MyApplication.wxapi.sendReq(req);
	}

	// 完整的符合支付宝参数规范的订单信息
	public static void Alipay(final String orderInfo){
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(UnityPlayer.currentActivity);
				alipay.payV2(orderInfo, true);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
