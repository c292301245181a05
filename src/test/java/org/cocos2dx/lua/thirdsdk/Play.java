/*
 * Shared helpers for the Robolectric tests: launch gives the app a signature and starts
 * ThirdActivity, run advances the main looper, and answers reads back what the app sent to C# from
 * log lines tagged Unity.
 */
package org.cocos2dx.lua.thirdsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's and the engine's part of a run: installs the app as signed, launches ThirdActivity as
 * the launcher does, then replays the calls file named by -Dcalls as the Lua side would.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	public static Intent launcher() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	public static ActivityController<ThirdActivity> launch(Intent intent) {
		Context context = RuntimeEnvironment.getApplication();
		// The signature goes into the package info before the activity is built, so code that
		// reads the app's signatures at start finds a fixed one.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[]{new Signature("308201".getBytes(StandardCharsets.US_ASCII))};
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(ThirdActivity.class, intent).setup();
	}

	public static void run(Duration time) {
		// idleFor runs every task posted up to time ahead, advancing the clock with it.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	public static List<String> answers(String target) {
		// An answer is a Unity log line starting with "Application JavaCallCSharp ", the target
		// and a fixed marker; the rest of the line is the answer, so for target "net" a line
		// ending in WIFI gives "WIFI".
		String head = "Application JavaCallCSharp " + target + "a1B58553E49770843b";
		List<String> answers = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(head)) {
				answers.add(item.msg.substring(head.length()));
			}
		}
		return answers;
	}

	public static String lastAnswer(String target) {
		List<String> answers = answers(target);
		// Null when nothing has answered this target yet.
		return answers.isEmpty() ? null : answers.get(answers.size() - 1);
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void play() throws Exception {
		launch(launcher());
		run(Duration.ofSeconds(1));
		// Each line is "package.Class.method", optionally followed by a space and one String
		// argument, e.g. "org.cocos2dx.lua.thirdsdk.ThirdActivity.initThirdSdk appId=1"; the calls
		// property must name the file, or Paths.get gets null and the test throws.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int space = line.indexOf(' ');
			String target = space < 0 ? line : line.substring(0, space);
			String argument = space < 0 ? null : line.substring(space + 1);
			// The last dot splits class from method, so the package dots stay with the class; a
			// target with no dot makes substring(0, -1) throw, which is printed like any other
			// failure.
			int dot = target.lastIndexOf('.');
			System.out.println("> " + line);
			try {
				Class<?> type = Class.forName(target.substring(0, dot));
				Object result = argument == null
						? type.getMethod(target.substring(dot + 1)).invoke(null)
						: type.getMethod(target.substring(dot + 1), String.class).invoke(null, argument);
				System.out.println("< " + result);
			} catch (InvocationTargetException e) {
				System.out.println("! " + e.getCause());
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			// Three seconds let each call's posted and delayed work finish before the next call.
			run(Duration.ofSeconds(3));
		}
	}
}
