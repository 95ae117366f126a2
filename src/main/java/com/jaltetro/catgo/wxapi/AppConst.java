/*
 * Holds the WeChat AppID used to create the API, register it and fill pay requests.
 */
package com.jaltetro.catgo.wxapi;

public class AppConst {

	//微信AppID（占位，发布时换成在微信开放平台申请的AppID）
	public static final String WEIXIN_APP_ID = "wx0123456789abcdef";
}
