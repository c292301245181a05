/*
 * Unity activity plus a static hook that passes the current Unity activity to LoginInfo.init.
 */
package org.cocos2dx.lua;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import cxx.mobi.tools.LoginInfo;

public class BaseActivity extends UnityPlayerActivity {

	public static void initLoginInfo() {
		LoginInfo.init(UnityPlayer.currentActivity);
	}
}
