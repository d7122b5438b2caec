package com.telvito.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvito.backend.Backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app in its host, Robolectric: grants the app's permissions, starts the backend
 * stand-in, lets Robolectric create CrashApplication and Activity_WebView, then plays the page from
 * the file named by -Dinput, one input a line: a cmd: or http link goes to the main WebView's
 * WebViewClient, key:N presses key code N, alert:TEXT is a page alert. After each input it prints
 * what the app did. Run: mvn -B -q test -Dtest=AppStart -Dinput=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** Every javascript and page that the app hands to a WebView, in order. */
	public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	/** The app's own activities that the host created after the app started them. */
	public static final List<Activity> created = new ArrayList<Activity>();
	private static int shownTaken, toastsTaken, dialogsTaken;

	@Implements(WebView.class)
	public static class PrintingWebView extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			if (url.length() > 0) {
				shown.add(url);
			}
			super.loadUrl(url);
		}

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			shown.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	@Test
	public void run() throws Exception {
		start();
		print(take());
		String input = System.getProperty("input");
		if (input == null) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0) {
				System.out.println("> " + line);
				print(send(line));
			}
		}
	}

	private static void print(List<String> lines) {
		for (String s : lines) {
			System.out.println(s);
		}
	}

	/** Does the host's part and starts the app; returns the main activity. */
	public static Activity_WebView start() throws Exception {
		shown.clear();
		created.clear();
		shownTaken = toastsTaken = dialogsTaken = 0;
		Backend.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Activity_WebView activity = Robolectric.buildActivity(Activity_WebView.class).setup().get();
		settle();
		return activity;
	}

	/** Hands one input to the app as the page or the user would, then returns what the app did. */
	public static List<String> send(String line) {
		final WebView view = Activity_WebView.m_WebView;
		try {
			if (line.startsWith("key:")) {
				int code = Integer.parseInt(line.substring(4));
				((Activity) Activity_WebView.GetWebViewContext()).onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			} else if (line.startsWith("alert:")) {
				shadowOf(view).getWebChromeClient().onJsAlert(view, view.getUrl(), line.substring(6), new JsResult(r -> { }));
			} else {
				shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(Uri.parse(line)));
			}
		} catch (RuntimeException e) {
			// A crash on the main thread reaches the default uncaught-exception handler, as on a device.
			System.out.println("crash: " + e);
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
		settle();
		return take();
	}

	/** Runs the main looper and its clock until nothing new happens for a while (at most 5 s). */
	public static void settle() {
		long now = System.currentTimeMillis(), end = now + 5000, quiet = now + 800;
		int seen = -1;
		while (now < end && now < quiet) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startActivities();
			int n = shown.size() + ShadowToast.shownToastCount() + ShadowDialog.getShownDialogs().size() + created.size();
			if (n != seen) {
				seen = n;
				quiet = now + 800;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			now = System.currentTimeMillis();
		}
	}

	/** Creates the app's own activities that it started, as the system would. */
	private static void startActivities() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			shown.add("start: " + intent.toUri(0));
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(cls, intent).setup().get();
				createSurfaces(a.getWindow().getDecorView());
				created.add(a);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void createSurfaces(View v) {
		if (v instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(holder);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				createSurfaces(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** What the app did since the last call: javascript, started activities and intents, toasts, dialogs. */
	public static List<String> take() {
		List<String> out = new ArrayList<String>();
		synchronized (shown) {
			out.addAll(shown.subList(shownTaken, shown.size()));
			shownTaken = shown.size();
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsTaken < toasts.size(); toastsTaken++) {
			out.add("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsTaken)), "text"));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsTaken < dialogs.size(); dialogsTaken++) {
			Dialog d = dialogs.get(dialogsTaken);
			out.add(d instanceof AlertDialog
					? "dialog: " + shadowOf((AlertDialog) d).getTitle() + " | " + shadowOf((AlertDialog) d).getMessage()
					: "dialog: " + d);
		}
		return out;
	}

	private static WebResourceRequest request(final Uri uri) {
		return new WebResourceRequest() {
			public Uri getUrl() { return uri; }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
