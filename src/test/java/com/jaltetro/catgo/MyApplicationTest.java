/*
 * Checks that Robolectric starts the app as MyApplication, which stores itself in mContext and
 * creates a WeChat API object. The SDK's log lines show the AppID it used and the registration
 * failing without WeChat installed.
 */
package com.jaltetro.catgo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltetro.catgo.wxapi.AppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void androidStartsMyApplicationWithTheWeChatApi() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.mContext);
		assertTrue(MyApplication.wxapi.getClass().getName().startsWith("com.tencent.mm.opensdk.openapi."));
		//SDK记录了AppID与注册（没有微信时注册失败）
		assertTrue(logged("createWXAPI, appId = " + AppConst.WEIXIN_APP_ID));
		assertTrue(logged("register app failed"));
	}

	/**
	 * Searches every captured log message for the given substring; PayUtilsTest reuses this.
	 */
	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
