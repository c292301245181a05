/*
 * Connects a Lua game layer to Facebook login, Google Play Billing purchases and price queries,
 * AppsFlyer and Firebase analytics, Bugly crash data and FCM push data. Lua calls the static entry
 * points with strings that ParseParamString splits on ';' into a key table. Results are built as
 * JSON into static fields, and a message id is posted with a 500 ms delay to MyHandler, which
 * passes the saved request string and the JSON to LuaCallJavaInterface.SendMessage. Every static
 * field that points to the activity is set in onCreate, so onCreate must run before any entry
 * point, and initThirdSdk must run before paying, price queries or consumeOrder because it builds
 * the billing client. Purchases are not consumed here: each one is reported as check-order JSON,
 * and Lua later passes its token to consumeOrder.
 */
package org.cocos2dx.lua.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.AppsFlyerLib;
import com.galtenor.lbsdk.LebianSdk;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tencent.bugly.crashreport.CrashReport;
import com.util.luajava.LuaCallJavaInterface;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.BaseActivity;
import org.cocos2dx.lua.tools.ParseParamString;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry points reach the activity through the static mActivity and mContext fields, which hold
 * the most recently created instance.
 */
public class ThirdActivity extends BaseActivity {
	private static final int REQUEST_PERMISSION_CODE = 123;
	public static final String[] FIXED_SHARE_IMGS = new String[]{"brand.png"};
	private static Activity mActivity;
	private static Context mContext;
	private static Handler handler;
	/**
	 * Taken from the "payment" key of the latest pay request and echoed back in every PayResult
	 * JSON.
	 */
	private static String payment = "";
	public static boolean hasReturnedToApp = false;
	public static int shareResultCallBackId = -1;
	public static String hostPackageName = "";

	private static String Appid = "";
	private static FirebaseAnalytics firebaseAnalytics;
	/**
	 * Created in initThirdSdk and null until then, which is why onActivityResult checks it before
	 * forwarding.
	 */
	private static CallbackManager callbackMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;

		// The no-argument Handler constructor binds to the looper of the calling thread, which is
		// the main thread here, so every result reaches Lua from the UI thread.
		handler = new MyHandler(mActivity);
		firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
		// Logs the signing key hash so it can be registered for Facebook login.
		getFaceBookKey();
		AppEventsLogger.activateApp(mActivity.getApplication());

		// Reads push title and receipt extras from the intent that started the activity.
		getIntentData(getIntent());
	}

	// 打印签名的 SHA 哈希（Facebook KeyHash）
	void getFaceBookKey(){
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// "SHA" resolves to SHA-1. Base64.DEFAULT ends the output with a newline. This is the
				// key hash format Facebook login expects for each signing certificate.
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("tyl", "KeyHash=" + keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Registered with the LoginManager in initThirdSdk; it maps success, cancel and error to
	 * result codes "0", "1" and "2", and each outcome goes through loginResult.
	 */
	private static FacebookCallback<LoginResult> fbLoginCallBack = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				ThirdActivity.loginResult(accessToken.getUserId(), accessToken.getToken(), "0", "");
			}

			@Override
			public void onCancel() {
				ThirdActivity.loginResult("", "", "1", "取消登录");
			}

			@Override
			public void onError(FacebookException error) {
				ThirdActivity.loginResult("", "", "2", "登录失败");
			}
	};

	/**
	 * Each message id pairs one request-string field, such as loginParams, with one result-body
	 * field, such as loginParam, which handleMessage reads when the delayed message arrives.
	 */
	private static final int MESSAGE_LOGIN_RESULT = 1001;
	private static final int MESSAGE_PAY_RESULT = 1002;
	private static final int MESSAGE_LOGOUT_RESULT = 1003;
	private static final int MESSAGE_CHECKORDER_RESULT = 1004;
	private static final int MESSAGE_PRODUCTDETAILS_RESULT = 1005;							// 获取商品价格信息回调消息值

	private static int payCallBackId = -1;
	private static String TAG = "ThirdActivity";
	/**
	 * Set to true in initialGPService only when Play services report SUCCESS; on_pay_third reports
	 * ErrCode "1" without contacting billing while it is false.
	 */
	private static boolean GPServiceFlag = false;
	private static BillingClient mBillingClient;
	/**
	 * Tracks the billing connection; every BillingClientStateListener updates it, and pay and
	 * price queries call startConnection again while it is false.
	 */
	private static boolean mIsConnected = false;

	public static String pushToken = "";
	public static String pushTitle = "";
	public static String pushReceipt = "";

	/**
	 * JSON result bodies, overwritten by each new result and read by handleMessage only at
	 * delivery time.
	 */
	private static String loginParam = "";
	private static String payParam = "";
	private static String checkOrderParam = "";
	private static String detailParam = "";

	/**
	 * Raw request strings from Lua, passed back as the first argument of SendMessage; each stays
	 * null until Lua calls the matching entry point.
	 */
	private static String loginParams = null;
	private static String payParams = null;
	private static String logoutParams = null;
	private static String checkOrderParams = null;
	private static String detailParams = null;

	/**
	 * Holds the activity weakly, so a queued message does not keep a destroyed activity alive; if
	 * the activity has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {

		private WeakReference<Activity> activityReference;

		MyHandler(Activity activity) {
			this.activityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ThirdActivity innerActivity = (ThirdActivity) activityReference.get();
			if (null != innerActivity) {
				innerActivity.handleMessage(msg);
			}
		}
	}

	/**
	 * Routes a delivered message id to one SendMessage call; the logout result always carries the
	 * fixed body "{}".
	 */
	private void handleMessage(Message msg) {
		if (msg.what == MESSAGE_LOGIN_RESULT) {
			LuaCallJavaInterface.SendMessage(loginParams, loginParam);
		} else if (msg.what == MESSAGE_PAY_RESULT) {
			LuaCallJavaInterface.SendMessage(payParams, payParam);
		} else if (msg.what == MESSAGE_LOGOUT_RESULT) {
			LuaCallJavaInterface.SendMessage(logoutParams, "{}");
		} else if (msg.what == MESSAGE_CHECKORDER_RESULT) {
			LuaCallJavaInterface.SendMessage(checkOrderParams, checkOrderParam);
		} else if (msg.what == MESSAGE_PRODUCTDETAILS_RESULT) {
			// 发送回调通知lua价格回调消息
			LuaCallJavaInterface.SendMessage(detailParams, detailParam);
		}
	}

	//初始化sdk
	public static void initThirdSdk(String params) {
		initLoginInfo();

		LebianSdk.setPrivacyChecked(mActivity.getApplication());

		// With empty or unparseable params, nothing below runs, so the Facebook callback, the
		// billing client and the push token are never set up.
		if (params==null || params.equals("")){
			return;
		}

		Hashtable<String ,String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}

		// The callback manager must exist before registerCallback, because onActivityResult hands
		// the Facebook login result back through it.
		callbackMgr  = CallbackManager.Factory.create();

		if (FacebookSdk.isInitialized()) {
			AppEventsLogger.activateApp(mActivity.getApplication());
		}

		LoginManager.getInstance().registerCallback(callbackMgr,fbLoginCallBack);

		// Runs before the billing client is built so that GPServiceFlag is already set when the
		// first payment request arrives.
		initialGPService();

		// 初始化谷歌支付BillingClient
		mBillingClient = BillingClient.newBuilder(mActivity)
				.enablePendingPurchases()
				.setListener(purchasesUpdatedListener)
				.build();

		// 监测谷歌支付服务是否链接成功
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// An OK setup marks the connection as usable and replays purchases still owned, so
				// orders left over from earlier sessions reach Lua as check-order messages.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					mIsConnected = true;
					// 如果链接成功, 未完成订单进行补单
					queryOrderInfo();
				} else {
					mIsConnected = false;
				}

			}
			@Override
			public void onBillingServiceDisconnected() {
				// A lost connection only clears the flag; the next payment or price query calls
				// startConnection again.
				mIsConnected = false;
			}
		});

		// The token arrives asynchronously, so getThirdExtInfo returns an empty pushToken until
		// this listener has run successfully.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						pushToken = task.getResult();
					}
				});

		// Reads the intent extras again, since the push fields may have been updated after
		// onCreate.
		getIntentData(mActivity.getIntent());
	}

	public static void thirdLogin(String params) {
		// The request string is saved before the null check so that the login result is routed
		// back with exactly what Lua sent.
		loginParams = params;
		if (params == null) {
			return;
		}

		Hashtable<String ,String> table = ParseParamString.parse(params, ";");

		if (table == null){
			return;
		}
		String platform = table.get("PLATFORM");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the "FaceBook" platform starts a login; any other value sends no result.
				if(platform != null && platform.equals("FaceBook")) {
					String FBSDKVersion = FacebookSdk.getSdkVersion();
					System.out.println("FBSdk Version--->" + FBSDKVersion);
					System.out.println("[FB] getLoginTargetApp。。。。" + LoginManager.getInstance().getLoginTargetApp());
					System.out.println("[FB] getAuthType。。。。" + LoginManager.getInstance().getAuthType());
					System.out.println("[FB] getLoginBehavior。。。。" + LoginManager.getInstance().getLoginBehavior().name());

					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					Profile profile = Profile.getCurrentProfile();
					// An unexpired token with a loaded profile is reported at once; otherwise the
					// SDK login screen opens, and its result returns through onActivityResult into
					// fbLoginCallBack.
					boolean isLogin = accessToken != null && !accessToken.isExpired() && profile != null;
					if (isLogin) {
						//如果已登录，直接登录。
						ThirdActivity.loginResult(accessToken.getUserId(), accessToken.getToken(), "0", "");
					} else {
						LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
					}
				}
			}
		});
	}

	//检测facebook是否安装
	public static boolean  isFacebookInstalled(){
		// Reports whether the Facebook app package is installed, judged only by whether the
		// package manager can find it.
		try {
			mActivity.getApplicationContext().getPackageManager().
					getApplicationInfo("com.facebook.katana", 0 );
			return true;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			return false;
		}
	}

	//支付
	public static void on_pay_third(String params){
		// The Play product id comes from wareId, and the game order number from orderId.
		payParams = params;
		if (params == null) {
			return;
		}

		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null) {
			return;
		}

		final String wareId = table.get("wareId");                //商品编号
		final String wareName = table.get("wareName");            //商品名称，不含价格
		final String price = table.get("price");                //商品价格
		final String tranFerData = table.get("tranFerData");    //透传数据
		final String orderId = table.get("orderId");            //游戏订单号
		final String playerId = table.get("playerId");            //游戏角色ID
		final String notifyUrl = table.get("notifyUrl");        //支付结果回调URL
		// Saved in a static field so that the later, asynchronous PayResult can still include it.
		payment = table.get("payment");            //支付方式

		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Runs on the UI thread because launching the billing flow needs the activity.
				if (GPServiceFlag) {
					checkGoogleServiceConnect(wareId, orderId);
				} else {
					PayResult("1");
				}
			}
		});
	}

	/**
	 * Attaches the player id and the "gitCode" value to Bugly crash reports.
	 */
	public static void extra_interface(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}
		String strUid = table.get("playerId");
		String gitVersion = table.get("gitCode");

		CrashReport.setUserId(strUid);
		CrashReport.putUserData(mContext, "gitVersion", gitVersion);
	}

	/**
	 * Dispatches on extraIntent. "activeLogout" and "checkOrder" only store the request string so
	 * that later logout and check-order results can be routed; Lua must call them before those
	 * results occur. "realName" is a no-op.
	 */
	public static void extra_interface_with_callback(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}

		if (table.containsKey("extraIntent")){
			String extra = table.get("extraIntent");
			Log.i(TAG, "extra:" + extra);
			if (extra != null && extra.equals("realName")) {
				// realName 不做处理
			} else if (extra != null && extra.equals("activeLogout")) {
				logoutParams = params;
			} else if (extra != null && extra.equals("checkOrder")) {
				checkOrderParams = params;
				// 保存补单回调参数
			} else if (extra != null && extra.equals("getProductDetails")) {
				// Saved before the query starts, because every outcome of the query reports
				// through detailParams.
				detailParams = params;
				RequestStoreProductsInfo(params);
			} else if (extra != null && extra.equals("appsFlyerCustom")) {
				appsFlyerCustomStatic(params);
			} else if (extra != null && extra.equals("firebaseCustom")) {
				firebaseCustomStatic(params);
			}
		}
	}

	/**
	 * eventValue is a second-level list that ParseParamString splits on ',' into keys and values;
	 * each value is sent to AppsFlyer as a string. A missing eventValue sends nothing.
	 */
	private static void appsFlyerCustomStatic(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}

		String eventType = table.get("eventType");
		String eventValue = table.get("eventValue");
		if (eventValue == null) {
			return;
		}
		Hashtable<String, String> eventValues = ParseParamString.parse(eventValue, ",");
		if (eventValues == null){
			return;
		}

		Map<String, Object> eventValuesMap = new HashMap<>();
		for (String key : eventValues.keySet()) {
			eventValuesMap.put(key, eventValues.get(key));
		}

        AppsFlyerLib.getInstance().logEvent(mContext, eventType, eventValuesMap);
	}

	/**
	 * Same parsing as the AppsFlyer variant, but the pairs go into a Bundle of string extras for
	 * Firebase.
	 */
	private static void firebaseCustomStatic(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}

		String eventType = table.get("eventType");
		String eventValue = table.get("eventValue");
		if (eventValue == null) {
			return;
		}
		Hashtable<String, String> eventValues = ParseParamString.parse(eventValue, ",");
		if (eventValues == null){
			return;
		}

		Bundle bundle = new Bundle();
		for (String key : eventValues.keySet()) {
			bundle.putString(key, eventValues.get(key));
		}
		firebaseAnalytics.logEvent(eventType, bundle);
	}

	//获取额外信息
	public static String getThirdExtInfo() {
		String result = "";

		JSONObject json = new JSONObject();
		try {
			json.put("version", "1.0");
			json.put("pushToken", "" + pushToken);
			json.put("pushTitle", "" + pushTitle);
			json.put("pushReceipt", "" + pushReceipt);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("thirdExtInfo", result);

		return result;
	}

	/**
	 * Reports the same player id as AppsFlyer "af_login" and Firebase "login".
	 */
	public static void thirdLoginStatistics(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null) {
			return;
		}

		String playerId = table.get("playerId");

		Map<String, Object> eventValuesMap = new HashMap<>();
		eventValuesMap.put("LoginPlayerId", playerId);
		AppsFlyerLib.getInstance().logEvent(mContext, "af_login", eventValuesMap);

		Bundle bundle = new Bundle();
		bundle.putString("LoginPlayerId", playerId);
		firebaseAnalytics.logEvent("login", bundle);
	}

	/**
	 * Reports the player id as AppsFlyer "af_complete_registration" and Firebase "sign_up".
	 */
	public static void thirdRegisterStatistics(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null) {
			return;
		}

		String playerId = table.get("playerId");

		Map<String, Object> eventValuesMap = new HashMap<>();
		eventValuesMap.put("RegisterUserId", playerId);
		AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_registration", eventValuesMap);

		Bundle bundle = new Bundle();
		bundle.putString("RegisterUserId", playerId);
		firebaseAnalytics.logEvent("sign_up", bundle);
	}

	/**
	 * "prices" carries a currency and an amount in one string, which the loop below splits apart
	 * before both SDKs receive them.
	 */
	public static void thirdPayStatistics(String params) {
		if (params == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(params, ";");
		if (table == null) {
			return;
		}

		String orderId = table.get("orderId");
		String prices = table.get("prices");
		String userId = table.get("userId");
		String pavType = table.get("pavType");

		String price = "";
		String currency = "";
		// Letters are collected as the currency and digits plus '.' as the amount; every other
		// character is dropped. For example, "USD9.99" gives currency "USD" and price "9.99", and
		// "HK$ 1,234.50" gives "HK" and "1234.50".
		if (prices != null) {
			// 字母部分为币种，数字和小数点部分为金额
			String digit = "";
			String alpha = "";
			for (char c : prices.toCharArray()) {
				if (Character.isLetter(c)) {
					alpha += c;
				} else if (Character.isDigit(c)) {
					digit += c;
				} else if (c == '.') {
					digit += c;
				}
			}
			price = digit;
			currency = alpha;
		}

		Log.i(TAG, "price:" + price);
		Log.i(TAG, "currency:" + currency);
		// 广告厂家支付数据上报
		Map<String, Object> eventValuesMap = new HashMap<>();
		eventValuesMap.put("af_revenue", price);					// 充值金额数字，不含币种标识
		eventValuesMap.put("af_content_type", pavType);			// 商品类型
		eventValuesMap.put("af_order_id", orderId);					// 订单号
		eventValuesMap.put("af_customer_user_id", userId);			// 用户ID
		eventValuesMap.put("af_currency", currency);						// 币种标识
		AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValuesMap);

		// Firebase统计分析message上报
		Bundle bundle = new Bundle();
		bundle.putString("price", price);							// 充值金额数字，不含币种标识
		bundle.putString("payment_type", pavType);					// 商品类型
		bundle.putString("item_id", orderId);						// 订单号
		bundle.putString("currency", currency);							// 币种标识
		// The same bundle is logged under two event names.
		firebaseAnalytics.logEvent("add_payment_info", bundle);
		firebaseAnalytics.logEvent("purchase", bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an existing instance receives a new intent, for example from a push tap, the push
		// fields are refreshed from it.
		getIntentData(intent);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume so that Facebook app events record each return to the app.
		AppEventsLogger.activateApp(mActivity.getApplication());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginManager.getInstance().unregisterCallback(callbackMgr);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (callbackMgr != null) {
			// Forwards activity results so that a Facebook login started in thirdLogin finishes
			// and reaches fbLoginCallBack.
			callbackMgr.onActivityResult(requestCode, resultCode, intent);
		}
	}

	//登录结果回调
	public static void loginResult(String uid, String uidToken,String code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("openid", uid);
			json.put("token", uidToken);
			json.put("result", code);
			json.put("msg", msg);

			loginParam = json.toString();
			Message message = new Message();
			message.what = MESSAGE_LOGIN_RESULT;
			handler.sendMessageDelayed(message, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param errCode     表示是否成功
	 *                    0	-1	-2
	 */
	public static void PayResult(String errCode) {
		String errStr = "未知状态";
		if (errCode == "0") {
			errStr = "支付成功";
		} else if (errCode == "-2") {
			errStr = "支付取消";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("Payment", payment);
			json.put("ErrCode", errCode);
			json.put("Result", errStr);

			payParam = json.toString();
			Log.e("支付结果", payParam);
			Message message = new Message();
			message.what = MESSAGE_PAY_RESULT;
			handler.sendMessageDelayed(message, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the process from the UI thread.
	 */
	public static void thirdExitGame() {
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				System.exit(0);
				mActivity.finish();
			}
		});
	}

	/**
	 * Signs out of Facebook, then reports to Lua through logoutParams, which was stored by the
	 * "activeLogout" request.
	 */
	public static void thirdSwitchAccount() {
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				Message message = new Message();
				message.what = MESSAGE_LOGOUT_RESULT;
				handler.sendMessageDelayed(message, 500);
			}
		});
	}

	/**
	 * 初始化GP Service
	 */
	private static void initialGPService(){
		// The flag is only ever set to true here; when Play services are unavailable, the user
		// sees a toast and later payments report ErrCode "1".
		try {
			if ((GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext))
					== ConnectionResult.SUCCESS) {
				GPServiceFlag = true;
			}

			if (!GPServiceFlag) {
				Toast.makeText(mContext,
						"Your device does not install Google services and cannot use related services!",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查GP service是否连接成功
	 */
	private static void checkGoogleServiceConnect(String purchaseId, String orderId) {
		if (mIsConnected) {
			GPPay(purchaseId, orderId);
		} else {
			// 进行GP service连接
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						mIsConnected = true;
						GPPay(purchaseId, orderId);
					} else {
						mIsConnected = false;
						PayResult("1");
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					mIsConnected = false;
				}
			});
		}
	}

	/**
	 * 查询google侧对应的purchaseId的商品信息
	 *
	 * @param purchaseId 商品的purchaseId
	 */
	private static void GPPay(String purchaseId, String orderId) {
		// 查询google侧对应的purchaseId的商品信息
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(
								ImmutableList.of(
										QueryProductDetailsParams.Product.newBuilder()
												.setProductId(purchaseId)
												.setProductType(BillingClient.ProductType.INAPP)
												.build()))
						.build();

		// An OK response with no details reports "2", and a failed query reports "3"; a match
		// starts the purchase screen.
		mBillingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				(billingResult, productDetailsList) -> {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						if (productDetailsList == null	|| productDetailsList.isEmpty()) {
							PayResult("2");
							return;
						}
						// 遍历一次性付费的商品信息
						for (ProductDetails productDetails : productDetailsList) {
							// A billing flow starts only for details whose id equals the requested
							// one.
							if (purchaseId.equals(productDetails.getProductId())) {
								toGooglePay(productDetails, orderId);
							}
						}

					} else {	// 查询商品信息失败
						PayResult("3");
					}
				}
		);
	}

	/**
	 * 调起支付流程
	 *
	 * @param productDetail	商品信息
	 */
	private static void toGooglePay(ProductDetails productDetail, String orderId) {
		// 构造商品列表参数
		ImmutableList productDetailsParamsList =
				ImmutableList.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								// 获取查询到的商品信息的productDetail来构造
								.setProductDetails(productDetail)
								.build()
				);
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				// 游戏订单号作为混淆账号ID传入
				.setObfuscatedAccountId(orderId)
				.build();
		// 启动购买界面
		mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
	}

	/**
	 * 未补单订单的查询
	 */
	private static void queryOrderInfo() {
		// Lists in-app purchases the account still owns, so unconsumed ones are reported again as
		// check-order messages.
		mBillingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						if (billingResult.getResponseCode() ==
								BillingClient.BillingResponseCode.OK) {
							for (Purchase purchase :purchases) {
								handleGPPayResult(purchase);
							}
						}
					}
				}
		);

	}

	/**
	 * 获取谷歌侧补单订单的信息，拼接成格式化json信息传送给服务器
	 *
	 * @param purchase	订单信息
	 */
	private static void handleGPPayResult(Purchase purchase) {
		JSONObject json = new JSONObject();
		try {
			json.put("google_order_id", purchase.getOrderId());		// google唯一标识
			json.put("product_id", purchase.getProducts().get(0));	// 商品id
			json.put("token", purchase.getPurchaseToken());			// 支付token
			json.put("pack_name", purchase.getPackageName());		// 包名
			json.put("order_id", Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());	// 订单号

			checkOrderParam = json.toString();
			Log.e("支付结果", payParam);
			Message message = new Message();
			message.what = MESSAGE_CHECKORDER_RESULT;
			handler.sendMessageDelayed(message, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes a purchase by its token; Play Billing then lets the product be bought again and
	 * drops it from later queryOrderInfo results. The response is ignored.
	 */
	public static void consumeOrder(String params) {
		if (params==null || params.equals("")){
			return;
		}
		Hashtable<String ,String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}
		String token = table.get("token");

		mBillingClient.consumeAsync(
				ConsumeParams.newBuilder().setPurchaseToken(token).build(),
				new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String s) {

					}
				}
		);
	}

	//get product info. in google
	public static void RequestStoreProductsInfo(String params){
		if (params==null || params.equals("")) {
			return;
		}

		Hashtable<String ,String> table = ParseParamString.parse(params, ";");
		if (table == null){
			return;
		}

		String productIds = table.get("wareIds");
		checkConnect(productIds);

	}

	/**
	 * Reconnects when needed; a failed setup sends success false with the raw id list echoed back.
	 */
	public static void checkConnect(String productIds) {
		if (mIsConnected) {
			getProductDetails(productIds);
		} else {
			// 进行GP service连接
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						mIsConnected = true;
						getProductDetails(productIds);
					} else {
						mIsConnected = false;
						try {
							JSONObject json = new JSONObject();
							json.put("success", false);
							json.put("strPricesInfo", productIds);
							detailParam = json.toString();
							Message message = new Message();
							message.what = MESSAGE_PRODUCTDETAILS_RESULT;
							handler.sendMessageDelayed(message, 500);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					mIsConnected = false;
				}
			});
		}
	}

	/**
	 * 批量查询google侧对应的purchaseId的商品信息
	 */
	public static void getProductDetails(String productIds) {
		// 将商品purchaseId字符串切割创建商品对象集合
		String[] productIdArr = productIds.split(",");
		// Each comma-separated id becomes one INAPP query entry, so "gem_1,gem_2" yields two
		// entries.
		List<QueryProductDetailsParams.Product> productInfoList = new ArrayList<>();
		for (String purchaseId : productIdArr) {
			QueryProductDetailsParams.Product productInfo =
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(purchaseId)
							.setProductType(BillingClient.ProductType.INAPP)
							.build();
			productInfoList.add(productInfo);
		}
		// 一次性付费的商品查询信息
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productInfoList)
						.build();
		mBillingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				(billingResult, productDetailsList) -> {
					// An OK response with details builds a price map; an OK response with no
					// details, or a failed query, sends success false with the raw ids.
					if (billingResult.getResponseCode() ==
							BillingClient.BillingResponseCode.OK) {
						if (productDetailsList == null	|| productDetailsList.isEmpty()) {
							try {
								JSONObject json = new JSONObject();
								json.put("success", false);
								json.put("strPricesInfo", productIds);
								detailParam = json.toString();
								Message message = new Message();
								message.what = MESSAGE_PRODUCTDETAILS_RESULT;
								handler.sendMessageDelayed(message, 500);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return;
						}
						// 遍历一次性付费的商品信息
						try {
							JSONObject json = new JSONObject();
							getCountry(mActivity);
							for (ProductDetails productDetails : productDetailsList) {
								// 局部变量
								String mPrice;
								int mIndex;
								// 仅仅取一次性付费的商品信息
								if (
										productDetails.getProductType().equals(BillingClient.ProductType.INAPP)
												&& productDetails.getOneTimePurchaseOfferDetails() != null
								) {
									// format的价格，里面带有货币符号
									mPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
									String currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
									// 第一个数字所在位置
									String regEx = "[0-9]";
									Pattern p = Pattern.compile(regEx);
									Matcher m = p.matcher(mPrice);
									if (m.find()) {
										mIndex = m.start();
										String realDigit =  mPrice.substring(mIndex);
										currencyCode = mPrice.substring(0, mIndex);
									}
									// The stored price is the store's formatted text, such as
									// "US$4.99", keyed by product id; products without one-time
									// offer details are left out.
									json.put(productDetails.getProductId(), mPrice);
								}
							}
							JSONObject jsonMain = new JSONObject();
							jsonMain.put("success", true);
							// strPricesInfo holds the price map as a string inside the outer JSON,
							// for example
							// {"success":true,"strPricesInfo":"{\"gem_1\":\"US$4.99\"}"}.
							jsonMain.put("strPricesInfo", json.toString());
							detailParam = jsonMain.toString();
							Log.i(TAG, detailParam);
							Message message = new Message();
							message.what = MESSAGE_PRODUCTDETAILS_RESULT;
							handler.sendMessageDelayed(message, 500);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							JSONObject json = new JSONObject();
							json.put("success", false);
							json.put("strPricesInfo", productIds);
							// Only this failure branch adds the strCountryCode key.
							json.put("strCountryCode", "");
							detailParam = json.toString();
							Message message = new Message();
							message.what = MESSAGE_PRODUCTDETAILS_RESULT;
							handler.sendMessageDelayed(message, 500);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		);
	}

	/**
	 * Uses the SIM country and falls back to the system locale's country, then upper-cases it, so
	 * "us" becomes "US"; if both are empty, it returns "".
	 */
	public static String getCountry(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telephonyManager.getSimCountryIso();
		if (TextUtils.isEmpty(simCountry)) {
			simCountry = getLocale().getCountry();
		}
		if(TextUtils.isEmpty(simCountry)){
			simCountry = "";
		}
		return simCountry.toUpperCase(Locale.US);
	}

	/**
	 * Takes the first locale of the system configuration, and falls back to the JVM default locale
	 * if that lookup throws.
	 */
	public static Locale getLocale() {
		Locale locale;
		try {
			locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
		} catch (Exception e) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * Receives the outcome of launchBillingFlow. Successful purchases become check-order JSON
	 * rather than PayResult("0"); a cancel reports "-2"; an already owned item triggers a query of
	 * owned purchases so the unconsumed one is reported; any other code reports "1".
	 */
	private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null) {
				for (Purchase purchase : purchases) {
					handleGPPayResult(purchase);
				}
			} else if (billingResult.getResponseCode()
					== BillingClient.BillingResponseCode.USER_CANCELED) {
				// User canceled the purchase
				PayResult("-2");
			} else if (billingResult.getResponseCode()
					== BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				// 已拥有该商品，查询未完成订单进行补单
				queryOrderInfo();
			} else {
				// Handle any other error codes.
				PayResult("1");
			}
		}
	};

	/**
	 * Copies the pushReceipt and pushTitle extras into static fields for getThirdExtInfo;
	 * Bundle.getString yields null for extras that are not strings, and all other keys are only
	 * logged.
	 */
	private static void getIntentData(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					// 取得自定义参数
					String customContent = bundle.getString(key);
					Log.i(TAG, "receive data from push, key = " + key + ", content = " + customContent);
					if (key.equals("pushReceipt")) {
						pushReceipt = customContent;
					} else if (key.equals("pushTitle")) {
						pushTitle = customContent;
					}
				}
			}
		} else {
			Log.i(TAG, "intent is null");
		}
	}

	private static void CallBackForCocos2dx(final String result, final int code) {
	}

}
