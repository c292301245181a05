/*
 * Runs the patch and orientation hooks, then makes a UnityPlayer the activity's whole content; a
 * static entry lays a web view over whichever activity is current.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.norvonor.Patch;
import com.util.luajava.UnityWebView;
import com.util.luajava.Utils;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both hooks run before the UnityPlayer is built, so whatever they set up is already in
		// place when the player starts.
		Patch.InitNorvoNor(this);
		Utils.UpdateActivityOrientation(this);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}

	public static void loadWebViewUrl(final String param)
	{
		final Activity activity = UnityPlayer.currentActivity;
		// Static callers may be on any thread, but views may only be added on the UI thread, so
		// the work is posted there; currentActivity must already be set or this throws on null.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityWebView webView = new UnityWebView(activity);
				// addContentView stacks the full-screen web view over the player instead of
				// replacing it.
				activity.addContentView(webView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				webView.loadWebViewUrl(param);
			}
		});
	}
}
