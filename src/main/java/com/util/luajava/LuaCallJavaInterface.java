/*
 * Relays results from Android to the Unity side. Each public method builds a reply string and
 * hands it to SendMessage. SendMessage joins the caller-supplied target and the payload with a
 * fixed separator and delivers the result to the "JavaCallCSharp" method of the "Application"
 * object. The target is not interpreted here; it is only echoed back.
 */
package com.util.luajava;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

import cxx.mobi.tools.LoginInfo;

public class LuaCallJavaInterface
{
	// Separator between the two parts of a message sent to Unity
	private static String MESSAGE_SEPARATOR = "a1B58553E49770843b";
	
	public static void SendMessage(String target,String message)
	{
		String strUnityMessage = target + MESSAGE_SEPARATOR + message;
		UnityPlayer.UnitySendMessage("Application", "JavaCallCSharp", strUnityMessage);
	}
	
	/**
	 * Reports "NONE" when there is no active or connected network, "WIFI" for a Wi-Fi connection,
	 * and "MOBILE" for every other connected type.
	 */
	public static void GetNewWorkType(String target)
	{
		ConnectivityManager manager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		String type = "NONE";
		if (network != null && network.isConnected())
		{
			type = network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
		}
		SendMessage(target, type);
	}

	public static void GetPhoneInfo(String target)
	{
		// Sends whatever LoginInfo.init last stored. Before init runs, string fields are left out
		// of the JSON and height and width are 0.
		SendMessage(target, LoginInfo.info.toJsonString());
	}
}
