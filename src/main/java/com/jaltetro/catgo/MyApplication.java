/*
 * Sets up the application: on creation it stores itself in the static mContext, then creates and
 * registers the shared WeChat API object wxapi that PayUtils uses to send payment requests.
 */
package com.jaltetro.catgo;

import android.content.Context;

import com.mob.MobApplication;
import com.jaltetro.catgo.wxapi.AppConst;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends MobApplication {

	public static Context mContext;

	public static IWXAPI wxapi;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		initWeiXin();
	}

	public void initWeiXin() {
		wxapi = WXAPIFactory.createWXAPI(this,AppConst.WEIXIN_APP_ID,true);
		wxapi.registerApp(AppConst.WEIXIN_APP_ID);
	}
}
