/*
 * Tests ThirdActivity's static entry points as the Lua side calls them: start-up extras, SDK init,
 * push token, Facebook login and logout, package and country checks, and analytics events. Each
 * test launches the activity first; answers are read under the exact parameter string of the call,
 * and SDK events from the log tags they are written under. Static state such as pushToken,
 * LoginInfo.info or callbackMgr is reset by hand where a test depends on it.
 */
package org.cocos2dx.lua.thirdsdk;

import static org.cocos2dx.lua.thirdsdk.Play.lastAnswer;
import static org.cocos2dx.lua.thirdsdk.Play.launch;
import static org.cocos2dx.lua.thirdsdk.Play.launcher;
import static org.cocos2dx.lua.thirdsdk.Play.logs;
import static org.cocos2dx.lua.thirdsdk.Play.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.galtenor.lbsdk.LebianSdk;
import com.util.luajava.LuaCallJavaInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cxx.mobi.tools.LoginInfo;
import cxx.mobi.tools.PhoneInfo;

@RunWith(RobolectricTestRunner.class)
public class ThirdActivityTest {

	@Test
	public void startAppliesOrientationAndReadsPushExtras() throws Exception {
		// targetori sets the requested orientation at start; pushTitle and pushReceipt come back
		// in getThirdExtInfo's JSON.
		Intent intent = launcher()
				.putExtra("targetori", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				.putExtra("pushTitle", "Sale")
				.putExtra("pushReceipt", "r-1");
		Activity activity = launch(intent).get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		JSONObject info = new JSONObject(ThirdActivity.getThirdExtInfo());
		assertEquals("Sale", info.getString("pushTitle"));
		assertEquals("r-1", info.getString("pushReceipt"));
	}

	@Test
	public void initThirdSdkCollectsPhoneInfoAndRecordsConsent() throws Exception {
		Activity activity = launch(launcher()).get();
		// A fresh PhoneInfo keeps values collected earlier out of this check.
		LoginInfo.info = new PhoneInfo();

		// Even empty parameters collect phone info and record privacy consent in LebianSdk's
		// preferences.
		ThirdActivity.initThirdSdk("");
		LuaCallJavaInterface.GetPhoneInfo("phone");

		JSONObject info = new JSONObject(lastAnswer("phone"));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("width"));
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, info.getInt("height"));
		assertEquals(android.os.Build.BRAND, info.getString("brand"));
		assertEquals("", info.getString("oaid"));
		assertTrue(activity.getSharedPreferences(LebianSdk.PREFS, Context.MODE_PRIVATE)
				.getBoolean(LebianSdk.KEY_PRIVACY_CHECKED, false));
	}

	@Test
	public void pushTokenAppearsOnceItsTaskCompletes() throws Exception {
		launch(launcher());
		// pushToken is static, so it is cleared to tell a fresh token from one left over earlier.
		ThirdActivity.pushToken = "";

		ThirdActivity.initThirdSdk("appId=1");
		// Right after init the token is still empty; it only arrives when its task completes on
		// the main looper.
		assertEquals("", new JSONObject(ThirdActivity.getThirdExtInfo()).getString("pushToken"));
		run(Duration.ofSeconds(1));

		assertFalse(new JSONObject(ThirdActivity.getThirdExtInfo()).getString("pushToken").isEmpty());
	}

	@Test
	public void loginWithValidCachedTokenAnswersAtOnce() throws Exception {
		ShadowActivity activity = shadowOf(launch(launcher()).get());
		// A token valid for one more minute lets thirdLogin answer from the cache.
		AccessToken.setCurrentAccessToken(new AccessToken("tok-1", "user-1", new Date(System.currentTimeMillis() + 60000)));
		Profile.setCurrentProfile(new Profile("user-1"));

		ThirdActivity.thirdLogin("PLATFORM=FaceBook;serverId=1");
		run(Duration.ofSeconds(1));

		JSONObject answer = new JSONObject(lastAnswer("PLATFORM=FaceBook;serverId=1"));
		assertEquals("0", answer.getString("result"));
		assertEquals("user-1", answer.getString("openid"));
		assertEquals("tok-1", answer.getString("token"));
		// No login screen was started for a result.
		assertNull(activity.getNextStartedActivityForResult());
	}

	@Test
	public void loginScreenResultIsAnswered() throws Exception {
		ShadowActivity activity = shadowOf(launch(launcher()).get());
		// Logging out clears the cached token, so each thirdLogin opens the login screen.
		LoginManager.getInstance().logOut();
		ThirdActivity.initThirdSdk("appId=1");
		String params = "PLATFORM=FaceBook;serverId=2";

		// Result codes map to answers: RESULT_CANCELED (0) gives "1", RESULT_FIRST_USER (1) gives
		// "2" and RESULT_OK (-1) gives "0"; after the last round the answer carries the user id
		// and token from the result intent.
		int[] resultCodes = {Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, Activity.RESULT_OK};
		String[] expected = {"1", "2", "0"};
		for (int i = 0; i < resultCodes.length; i++) {
			ThirdActivity.thirdLogin(params);
			Intent screen = activity.getNextStartedActivityForResult().intent;
			assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
			activity.receiveResult(screen, resultCodes[i], new Intent()
					.putExtra(LoginManager.EXTRA_USER_ID, "user-2")
					.putExtra(LoginManager.EXTRA_TOKEN, "tok-2"));
			run(Duration.ofSeconds(1));
			assertEquals(expected[i], new JSONObject(lastAnswer(params)).getString("result"));
		}
		JSONObject answer = new JSONObject(lastAnswer(params));
		assertEquals("user-2", answer.getString("openid"));
		assertEquals("tok-2", answer.getString("token"));
	}

	@Test
	public void activityResultBeforeSdkInitIsIgnored() throws Exception {
		Field callbackMgr = ThirdActivity.class.getDeclaredField("callbackMgr");
		callbackMgr.setAccessible(true);
		// callbackMgr is static, so it is cleared here rather than left over from an earlier test.
		callbackMgr.set(null, null);
		ThirdActivity activity = (ThirdActivity) launch(launcher()).get();
		ThirdActivity.initThirdSdk("");

		// There is no assertion: the test passes if onActivityResult returns without throwing.
		activity.onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void switchAccountLogsOutAndAnswersActiveLogout() {
		launch(launcher());
		AccessToken.setCurrentAccessToken(new AccessToken("tok-3", "user-3", new Date(System.currentTimeMillis() + 60000)));
		// Registers activeLogout with cb=9 so that the account switch can answer it.
		ThirdActivity.extra_interface_with_callback("extraIntent=activeLogout;cb=9");

		ThirdActivity.thirdSwitchAccount();
		run(Duration.ofSeconds(1));

		// Switching logs out of Facebook, clearing the token, and answers activeLogout with an
		// empty JSON object.
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("{}", lastAnswer("extraIntent=activeLogout;cb=9"));
	}

	@Test
	public void facebookInstalledFollowsItsPackage() {
		launch(launcher());
		// Without com.facebook.katana installed, the answer is false.
		assertFalse(ThirdActivity.isFacebookInstalled());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		// Installing a package with that name turns the answer to true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);

		assertTrue(ThirdActivity.isFacebookInstalled());
	}

	@Test
	public void newIntentReadsPushExtras() throws Exception {
		ActivityController<ThirdActivity> controller = launch(launcher());

		// A running activity also picks up push extras from a new intent.
		controller.newIntent(new Intent().putExtra("pushTitle", "Event").putExtra("pushReceipt", "r-2"));

		JSONObject info = new JSONObject(ThirdActivity.getThirdExtInfo());
		assertEquals("Event", info.getString("pushTitle"));
		assertEquals("r-2", info.getString("pushReceipt"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void countryComesFromSimThenLocale() {
		Activity activity = launch(launcher()).get();
		// The de-rDE qualifier gives a German locale; with no SIM country, the country comes from
		// that locale as DE.
		assertEquals("de", ThirdActivity.getLocale().getLanguage());
		assertEquals("DE", ThirdActivity.getCountry(activity));

		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
		// Once the SIM reports "fr", it wins over the locale and comes back upper-cased.
		assertEquals("FR", ThirdActivity.getCountry(activity));
	}

	@Test
	public void payStatisticsSplitsCurrencyAndAmount() {
		launch(launcher());

		// prices "USD6.99" is split into currency USD and amount 6.99.
		ThirdActivity.thirdPayStatistics("orderId=A7;prices=USD6.99;userId=42;pavType=gem");

		// Events are read from log lines tagged AppsFlyer and FirebaseAnalytics; the first
		// AppsFlyer event is af_purchase, carrying revenue and currency.
		String appsFlyer = logs("AppsFlyer").get(0);
		assertTrue(appsFlyer, appsFlyer.startsWith("af_purchase ") && appsFlyer.contains("af_revenue=6.99")
				&& appsFlyer.contains("af_currency=USD"));
		for (String event : logs("FirebaseAnalytics")) {
			assertTrue(event, event.contains("price=6.99") && event.contains("currency=USD"));
		}
		// Firebase gets exactly two events, each with price and currency.
		assertEquals(2, logs("FirebaseAnalytics").size());
	}

	@Test
	public void customEventsCarryTheirValues() {
		launch(launcher());

		// eventValue is split on commas into pairs, and each pair on its first '=', so "mode=a=b"
		// keeps "a=b" as its value.
		ThirdActivity.extra_interface_with_callback("extraIntent=appsFlyerCustom;eventType=level_up;eventValue=level=3,mode=a=b");
		ThirdActivity.extra_interface_with_callback("extraIntent=firebaseCustom;eventType=tutorial;eventValue=step=5");

		// Each event is logged as its type followed by the value map.
		assertEquals("level_up {level=3, mode=a=b}", logs("AppsFlyer").get(0));
		assertEquals("tutorial {step=5}", logs("FirebaseAnalytics").get(0));
	}

	@Test
	public void extraInterfaceTagsCrashReports() {
		launch(launcher());

		// playerId and gitCode go to crash reporting as userId and gitVersion.
		ThirdActivity.extra_interface("playerId=p-9;gitCode=abc123");

		assertTrue(logs("CrashReport").contains("userId=p-9"));
		assertTrue(logs("CrashReport").contains("gitVersion=abc123"));
	}
}
