/*
 * Stand-in for the Unity engine's player view. The engine is not rebuilt: the view shows nothing,
 * and each message sent to the engine is printed and logged so that a run or a test reads every
 * answer that the Lua side would get.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	public UnityPlayer(Context context)
	{
		super(context);
		currentActivity = (Activity) context;
	}

	/**
	 * Nothing reaches the engine; Unity would call the method on that GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		String line = gameObject + " " + method + " " + message;
		System.out.println("[Unity] " + line);
		Log.i("Unity", line);
	}
}
