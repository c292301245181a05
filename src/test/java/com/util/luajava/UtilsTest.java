/*
 * Checks Utils and LuaCallJavaInterface against Robolectric shadows: broadcasts to the Cocos side,
 * browser intents, network type and the in-game web view. Answers to Lua are read with
 * Play.lastAnswer, keyed by the exact string the call was made with.
 */
package com.util.luajava;

import static org.cocos2dx.lua.thirdsdk.Play.lastAnswer;
import static org.cocos2dx.lua.thirdsdk.Play.launch;
import static org.cocos2dx.lua.thirdsdk.Play.launcher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void notifyToCocosBroadcastsItsData() {
		launch(launcher());

		Utils.NotifyToCocos("hello");

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is taken, so any broadcast sent while launching does not matter.
		Intent broadcast = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.cxx.u3d.call.cocos", broadcast.getAction());
		assertEquals("hello", broadcast.getStringExtra("param"));
	}

	@Test
	public void openURLStartsAView() {
		Activity activity = launch(launcher()).get();

		// openURL answers "succ" and hands the URL to a VIEW intent, which the shadow records
		// instead of starting a browser.
		assertEquals("succ", Utils.openURL("https://example.com/news"));

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		Activity activity = launch(launcher()).get();
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LuaCallJavaInterface.GetNewWorkType("net");
		assertEquals("WIFI", lastAnswer("net"));

		// With no active network at all the answer is "NONE", not an error.
		shadowOf(manager).setActiveNetworkInfo(null);
		LuaCallJavaInterface.GetNewWorkType("net");
		assertEquals("NONE", lastAnswer("net"));
	}

	@Test
	public void webViewLoadsUrlAndSendsSchemeLinksToLua() throws Exception {
		Activity activity = launch(launcher()).get();
		// SchemeList names the URL schemes routed to Lua; the whole JSON string also serves as the
		// key the answers are read under.
		String param = "{\"url\":\"https://example.com/event\",\"SchemeList\":[\"lua\"]}";

		Utils.openWebView(param);

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The web view is expected as the last child of the content frame, added over what was
		// already there.
		UnityWebView webView = (UnityWebView) content.getChildAt(content.getChildCount() - 1);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("https://example.com/event", shadow.getLastLoadedUrl());
		// Both file-URL access settings are expected to be off.
		assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

		WebViewClient client = shadow.getWebViewClient();
		// A link whose scheme is in SchemeList is taken over (true) and its full URL sent to Lua;
		// an https link returns false, so the web view loads it itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, "lua://buy?id=1"));
		assertEquals("lua://buy?id=1", lastAnswer(param));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));

		Object bridge = shadow.getJavascriptInterface("quavivel");
		Method closeWindow = bridge.getClass().getDeclaredMethod("closeWindow");
		closeWindow.setAccessible(true);
		closeWindow.invoke(bridge);
		assertEquals("lua://web_game_exit", lastAnswer(param));
	}
}
