/*
 * Static helpers called from the game side. They broadcast data to receivers of a fixed action,
 * apply an orientation passed in the launching intent, open a URL in an external app, forward a
 * web-view request to the player activity, and set an exit flag. Exiting is the only state they
 * share.
 */
package com.util.luajava;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class Utils
{
	public static void NotifyToCocos(String data) {
		String action = "com.cxx.u3d.call.cocos";
		Intent intent = new Intent(action);
		intent.putExtra("param", data);
		UnityPlayer.currentActivity.sendBroadcast(intent);
	}
	public static void UpdateActivityOrientation(Activity pPlayerAct) {
		Intent intent = pPlayerAct.getIntent();
		// -1 is the default for a missing extra, so the orientation changes only when the intent
		// carries "targetori" and it differs from the current request.
		int targetOrientation = intent.getIntExtra("targetori", -1);
		if (targetOrientation != -1) {
			int curOrientation = pPlayerAct.getRequestedOrientation();
			if (curOrientation == targetOrientation) {
				return;
			}
			pPlayerAct.setRequestedOrientation(targetOrientation);
		}
	}

	public static boolean Exiting = false;

	/**
	 * Returns "succ" once startActivity returns and "fail" on any exception, such as when no app
	 * can handle the URI.
	 */
	public static String openURL(String msg) {
		String ret = "fail";
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(msg);
			intent.setData(content_url);
			UnityPlayer.currentActivity.startActivity(intent);
			ret = "succ";
		} catch (Exception e) {
		}

		return ret;
	}
	public static void openWebView(String param){
		 UnityPlayerActivity.loadWebViewUrl(param);
	}

	public static void ExitCall(String s) {
		// The argument is ignored, and nothing here resets the flag.
		Exiting = true;
	}
}
