/*
 * Tests PayUtils under Robolectric. PayWX is run against the real WeChat SDK, with its log read
 * back, and against a proxy IWXAPI that records each call. Alipay is checked to return at once and
 * to show the SDK dialog later, from a pay thread, on the Unity activity. dialogFromPayThread
 * polls the main looper for that dialog, and CatGoExample uses it as well.
 */
package com.jaltetro.catgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;

import com.jaltetro.catgo.wxapi.AppConst;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {

	@Test
	public void payWXSendsThroughTheWeChatSdk() {
		PayUtils.PayWX("wx201410272009395522657a690389285100&C380BEC2BFD727A4B6845133519F3AD6&1900000109&5K8264ILTKCH16CQ2502SI8ZNMTM67VS&1412000000");

		//没有微信时SDK的真实回答
		assertTrue(MyApplicationTest.logged("sendReq failed for wechat app signature check failed"));
	}

	@Test
	public void payWXPutsTheFivePartsIntoThePayReq() {
		final List<Object[]> calls = new ArrayList<>();
		// A dynamic proxy replaces the static API, records each call's method name and first
		// argument, and returns true for every call.
		MyApplication.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
				(proxy, method, args) -> {
					calls.add(new Object[]{method.getName(), args[0]});
					return true;
				});

		// The five '&'-separated parts become prepayId, sign, partnerId, nonceStr and timeStamp,
		// in that order.
		PayUtils.PayWX("prepay&sign&mch&nonce&1412000000");

		// Exactly two calls are made, registration first and then the request.
		assertEquals(2, calls.size());
		assertEquals("registerApp", calls.get(0)[0]);
		assertEquals(AppConst.WEIXIN_APP_ID, calls.get(0)[1]);
		assertEquals("sendReq", calls.get(1)[0]);
		PayReq req = (PayReq) calls.get(1)[1];
		assertEquals(AppConst.WEIXIN_APP_ID, req.appId);
		assertEquals("prepay", req.prepayId);
		assertEquals("sign", req.sign);
		assertEquals("mch", req.partnerId);
		assertEquals("nonce", req.nonceStr);
		assertEquals("1412000000", req.timeStamp);
		// packageValue is the fixed "Sign=WXPay" rather than anything taken from the input.
		assertEquals("Sign=WXPay", req.packageValue);
	}

	@Test
	public void alipayRunsPayTaskOnAnotherThreadWithTheUnityActivity() throws InterruptedException {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		//时钟从0附近开始，SDK会把开头几秒内的调用当成重复请求
		SystemClock.setCurrentTimeMillis(60000);

		PayUtils.Alipay("app_id=2021000000000000&method=alipay.trade.app.pay&sign=example");
		//立即返回，对话框要等支付线程把它交给主线程
		assertNull(ShadowDialog.getLatestDialog());

		Dialog dialog = dialogFromPayThread();
		assertNotNull(dialog);
		// The dialog's context wraps the Unity activity, so it is unwrapped before comparing.
		assertSame(UnityPlayer.currentActivity, ((ContextWrapper) dialog.getContext()).getBaseContext());
	}

	//等支付线程在主线程上显示对话框，最多5秒
	static Dialog dialogFromPayThread() throws InterruptedException {
		Dialog dialog = null;
		// Up to 100 tries 50 ms apart, about 5 s. Each try idles the main looper so a show posted
		// by the pay thread can run.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		return dialog;
	}
}
