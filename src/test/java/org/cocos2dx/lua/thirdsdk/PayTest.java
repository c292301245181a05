/*
 * Exercises ThirdActivity's Google Play payment path against a BillingClient whose products and
 * purchases the test sets up, reading Lua answers from the log with Play's helpers. Billing
 * answers arrive on the main looper, so each call is followed by run before the answer is read.
 * startWithPlayServices must come first: it installs the Play services package, launches,
 * initialises the SDK and registers the checkOrder callback that paid orders are answered under.
 */
package org.cocos2dx.lua.thirdsdk;

import static org.cocos2dx.lua.thirdsdk.Play.answers;
import static org.cocos2dx.lua.thirdsdk.Play.lastAnswer;
import static org.cocos2dx.lua.thirdsdk.Play.launch;
import static org.cocos2dx.lua.thirdsdk.Play.launcher;
import static org.cocos2dx.lua.thirdsdk.Play.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String CHECK_ORDER = "extraIntent=checkOrder;cb=1";

	private static void startWithPlayServices() {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		// An installed com.google.android.gms package makes Play services look present to the
		// activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
		launch(launcher());
		ThirdActivity.initThirdSdk("appId=1");
		// Registers CHECK_ORDER as a callback target; order details are later answered under this
		// exact string.
		ThirdActivity.extra_interface_with_callback(CHECK_ORDER);
		run(Duration.ofSeconds(1));
	}

	private static String pay(String params) {
		ThirdActivity.on_pay_third(params);
		run(Duration.ofSeconds(1));
		return lastAnswer(params);
	}

	@Test
	public void payWithoutPlayServicesAnswersOneWithPayment() throws Exception {
		// GPServiceFlag is static and is set to false before launch, forcing the path without Play
		// services, which answers ErrCode "1" and echoes the payment.
		Field flag = ThirdActivity.class.getDeclaredField("GPServiceFlag");
		flag.setAccessible(true);
		flag.set(null, false);
		launch(launcher());
		ThirdActivity.initThirdSdk("appId=1");

		JSONObject answer = new JSONObject(pay("wareId=gem_0;orderId=O0;payment=google"));

		assertEquals("1", answer.getString("ErrCode"));
		assertEquals("google", answer.getString("Payment"));
	}

	@Test
	public void payFlowsAnswerByOutcome() throws Exception {
		startWithPlayServices();
		// Products exist only once added; unknown_6 never is.
		BillingClient.addProduct("gem_6", "$0.99", "USD");

		// An unknown ware answers ErrCode "2"; a known one whose flow the billing client cancels,
		// as it does by default, answers "-2".
		assertEquals("2", new JSONObject(pay("wareId=unknown_6;orderId=O1;payment=google")).getString("ErrCode"));
		assertEquals("-2", new JSONObject(pay("wareId=gem_6;orderId=O2;payment=google")).getString("ErrCode"));

		// Only the next flow is paid; its order details are answered under CHECK_ORDER, carrying
		// the ware, the game's order id and the package name.
		BillingClient.payNextFlow();
		pay("wareId=gem_6;orderId=O3;payment=google");
		JSONObject order = new JSONObject(lastAnswer(CHECK_ORDER));
		assertEquals("gem_6", order.getString("product_id"));
		assertEquals("O3", order.getString("order_id"));
		assertEquals("com.quavivel.cxx.hw", order.getString("pack_name"));
		assertFalse(order.getString("google_order_id").isEmpty());

		ShadowLog.reset();
		// gem_6 is still owned, so the client answers ITEM_ALREADY_OWNED and the same order is
		// sent to checkOrder again; clearing the log first shows that this answer is new.
		pay("wareId=gem_6;orderId=O4;payment=google");
		assertTrue(answers(CHECK_ORDER).contains(order.toString()));
	}

	@Test
	public void consumedPurchaseIsNotRedelivered() throws Exception {
		startWithPlayServices();
		BillingClient.addProduct("gem_7", "$1.99", "USD");
		BillingClient.payNextFlow();
		pay("wareId=gem_7;orderId=O7;payment=google");
		String order = lastAnswer(CHECK_ORDER);
		String token = new JSONObject(order).getString("token");

		ShadowLog.reset();
		// Re-initialising queries owned purchases, and the unconsumed order is answered again.
		ThirdActivity.initThirdSdk("appId=1");
		run(Duration.ofSeconds(1));
		assertTrue(answers(CHECK_ORDER).contains(order));

		// Consuming by token removes the purchase from the client, so the next query no longer
		// returns it.
		ThirdActivity.consumeOrder("token=" + token);
		ShadowLog.reset();
		ThirdActivity.initThirdSdk("appId=1");
		run(Duration.ofSeconds(1));
		assertFalse(answers(CHECK_ORDER).contains(order));
	}

	@Test
	public void productDetailsAnswerPrices() throws Exception {
		startWithPlayServices();
		BillingClient.addProduct("gem_8a", "$0.99", "USD");
		BillingClient.addProduct("gem_8b", "€4,99", "EUR");

		// wareIds is comma-separated; prices come back as a JSON string inside strPricesInfo,
		// keyed by ware id, with each formatted price as the client gives it.
		String params = "extraIntent=getProductDetails;wareIds=gem_8a,gem_8b";
		ThirdActivity.extra_interface_with_callback(params);
		run(Duration.ofSeconds(1));
		JSONObject answer = new JSONObject(lastAnswer(params));
		JSONObject prices = new JSONObject(answer.getString("strPricesInfo"));
		assertTrue(answer.getBoolean("success"));
		assertEquals("$0.99", prices.getString("gem_8a"));
		assertEquals("€4,99", prices.getString("gem_8b"));

		// When no product is found, the answer has success false.
		params = "extraIntent=getProductDetails;wareIds=none_8";
		ThirdActivity.extra_interface_with_callback(params);
		run(Duration.ofSeconds(1));
		assertFalse(new JSONObject(lastAnswer(params)).getBoolean("success"));
	}
}
