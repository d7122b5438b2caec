/*
 * Checks under Robolectric that the blank activity shows the welcome page only when told to and
 * then closes itself. AppStart starts the app, feeds it page commands and collects what it shows.
 */
package com.telvito.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlankTest {
	private static final String WELCOME = "file:///android_asset/release/code/html/welcome.html";

	/** Without the welcome command the blank activity stays empty; with Taobao not running it shows the welcome page for the page-set time (Mode 1); a second welcome closes too. */
	@Test
	public void welcomeMode1ClosesAfterPageSetTime() throws Exception {
		AppStart.start();
		Intent other = new Intent(RuntimeEnvironment.getApplication(), Activity_Blank.class).putExtra("Cmd", "Other");
		// With no extras, or with an unknown Cmd, the activity stays open.
		assertFalse(Robolectric.buildActivity(Activity_Blank.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(Activity_Blank.class, other).setup().get().isFinishing());
		AppStart.send("cmd:SetAdvParam^cb^5000^300");
		assertFalse(AppStart.take().contains(WELCOME));
		WebView v = Activity_WebView.m_WebViewTaobaoKe;
		Activity_WebView.LoadTaobaKeWebView("https://s.click.taobao.com/t?e=2");
		// Fakes the second web view starting to load a detail page, which is what makes the app
		// start the welcome in Mode 1.
		shadowOf(v).getWebViewClient().onPageStarted(v, "https://h5.m.taobao.com/awp/core/detail.htm?id=9", null);
		AppStart.settle();
		List<String> out = AppStart.take();
		assertTrue(out.contains("start: #Intent;component=com.telvito.childrenstudy/com.telvito.webapp.Activity_Blank;S.Cmd=ShowTaobaoWelcome;S.Mode=1;end"));
		assertTrue(out.contains(WELCOME));
		// The first activity created is the welcome one, and it has already closed after settle,
		// which runs the looper for up to 5 s.
		assertTrue(AppStart.created.get(0).isFinishing());
		Intent again = new Intent(other).putExtra("Cmd", "ShowTaobaoWelcome").putExtra("Mode", "2");
		Activity_Blank b = Robolectric.buildActivity(Activity_Blank.class, again).setup().get();
		// Real time passes here as well as looper time before the Mode 2 activity is checked.
		Thread.sleep(2200);
		AppStart.settle();
		assertTrue(b.isFinishing());
	}
}
