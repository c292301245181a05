/*
 * A WebView that loads a URL described by a JSON parameter and reports page events back to Unity.
 * loadWebViewUrl stores the raw parameter and adds its scheme list. The client then intercepts
 * navigations whose scheme is on that list. Those URLs, page-finished, error and window-close
 * events, and calls from the page's "quavivel" JavaScript object all go through onWebViewCallBack,
 * which sends the string to Unity using the stored parameter as the target. Events that arrive
 * before a successful load carry a null target.
 */
package com.util.luajava;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityWebView extends WebView
{
	/**
	 * Schemes accumulate across calls to loadWebViewUrl and are never removed, so schemes from
	 * earlier loads are still intercepted.
	 */
	private List<String> mJSSchemeList = new ArrayList<>();
	private String webParam = null;

	public UnityWebView(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		getSettings().setSupportZoom(false);
		getSettings().setDomStorageEnabled(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setAllowUniversalAccessFromFileURLs(false);

		// Exposes JS2AndroidUtil to page scripts as window.quavivel; only methods annotated with
		// @JavascriptInterface can be called from the page.
		addJavascriptInterface(new JS2AndroidUtil(), "quavivel");

		// Removes the bridge named "searchBoxJavaBridge_" through reflection; if the lookup or
		// call fails, the exception is only logged and construction continues.
		try {
			Method method = getClass().getMethod(
					"removeJavascriptInterface", String.class);
			method.invoke(this, "searchBoxJavaBridge_");
		}
		catch (Exception e)
		{
			Log.d("UnityWebView", "This API level do not support `removeJavascriptInterface`");
		}
		
		setWebViewClient(new UnityWebViewClient());
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				onWebViewCallBack("lua://web_game_exit");
			}
		});
	}
	/**
	 * The whole JSON parameter of the last successful load is the Unity target, so the receiver
	 * can tell which request an event belongs to.
	 */
	private void onWebViewCallBack(String str){
		LuaCallJavaInterface.SendMessage(webParam,str);
	}

	public void loadWebViewUrl(String param) {
		try {
			JSONObject paramObj = new JSONObject(param);
			// getString throws JSONException when "url" is missing, and that exception is
			// swallowed. A parameter without a url therefore loads nothing and leaves webParam and
			// the scheme list unchanged.
			String url = paramObj.getString("url");
			if (url == null) {
				return;
			}
			webParam = param;
			JSONArray schemes = paramObj.optJSONArray("SchemeList");
			if(schemes != null)
            {
                for(int i=0; i< schemes.length(); i++)
                {
                    String scheme = schemes.getString(i);
                    mJSSchemeList.add(scheme);
                }
            }
			loadUrl(url);
		} catch (JSONException e) {
		}
	}

	/**
	 * Runs the runnable synchronously on the calling thread and ignores null.
	 */
	public void runOnGLThread(final Runnable runnable){
		if (runnable != null)
		{
			runnable.run();
		}
	}
	private class JS2AndroidUtil
	{
		@JavascriptInterface
		public void closeWindow()
		{
			Log.d("UnityWebViewClient", "JavascriptInterface appbridge.closeWindow() called");

			// Sends the same message as the chrome client's onCloseWindow, so Unity cannot tell a
			// bridge close from a window.close() call.
			onWebViewCallBack("lua://web_game_exit");
		}
		@JavascriptInterface
		public void openBrowser(final String url)
		{
			Log.d("UnityWebViewClient", "JavascriptInterface appbridge.openBrowser() called");
			onWebViewCallBack("lua://openBrowser?url=" + url);
		}
	}
	class UnityWebViewClient extends WebViewClient
	{
		private Context mActivity;

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String urlString)
		{
			try {
				// URI.create throws for malformed strings, and a relative URL has a null scheme,
				// which makes equals throw. Both cases end in the catch and fall through to the
				// default loading path below.
				URI uri = URI.create(urlString);
				String scheme = uri.getScheme();
				boolean bExist = false;
				for(int i=0; i<mJSSchemeList.size();i++)
                {
                    if(scheme.equals(mJSSchemeList.get(i))){
                        bExist = true;
                        break;
                    }
                }
				if (uri != null && bExist)
				{
					// Returning true cancels the WebView navigation; the URL itself is forwarded
					// to Unity on the UI thread.
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onWebViewCallBack(urlString);
							return;
						}
					});

					return true;
				}
			}
			catch (Exception e)
			{
				Log.d("UnityWebViewClient", "Failed to create URI from url");
			}

			// Every navigation that is not intercepted clears the back history.
			view.clearHistory();

			// The UI-thread runnable sets the result to false, and the latch makes this method
			// wait for it. The method returns false, so the WebView loads the URL itself, unless
			// the wait is interrupted; then it returns true and the load is cancelled. When called
			// on the UI thread, runOnUiThread runs the runnable immediately, so await returns at
			// once.
			final boolean[] result = {true};

			final CountDownLatch latch = new CountDownLatch(1);
			
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					result[0] = false;
					latch.countDown();
				}
			});

			try {
				latch.await();
			}
			catch (InterruptedException e)
			{
				Log.d("UnityWebViewClient", "'shouldOverrideUrlLoading' failed");
			}

			return result[0];
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished and onReceivedError each send a fixed string that carries neither the
			// URL nor the error code.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						onWebViewCallBack("lua://onPageFinished");
					}

			});
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
                                    String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						onWebViewCallBack("lua://onReceivedError");
					}

			});
		}
	}
}
