/*
 * Callbacks the host application implements: user and area info as JSON strings, login and
 * sharing.
 */
package com.ah.woyi.ltyqx_aar.util;

import android.app.Activity;

public interface WeatherListener {
public String getUserInfo();//获取用户信息
	
	public String getAreaInfo(int type);
	
	public void toLogin();//登录
	
	public void shareForResult(Activity activity,final String title,final String content,final String TargetUrl);
}
