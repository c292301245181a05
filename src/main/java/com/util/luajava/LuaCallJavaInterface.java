package com.util.luajava;

import com.unity3d.player.UnityPlayer;

public class LuaCallJavaInterface
{
	// Separator between the two parts of a message sent to Unity
	private static String MESSAGE_SEPARATOR = "a1B58553E49770843b";
	
	public static void SendMessage(String method,String objecName)
	{
		String strUnityMessage = method + MESSAGE_SEPARATOR + objecName;
		UnityPlayer.UnitySendMessage("Application", "JavaCallCSharp", strUnityMessage);
	}
	
	public static void GetNewWorkType(String value)
	{
		
	}

	public static void GetPhoneInfo(String value)
	{
		
	}
}
