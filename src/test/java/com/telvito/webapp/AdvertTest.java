/*
 * Tests Advert through the running app. Page commands go in through YSHtml.UrlLoad or
 * AppStart.send, time moves by idling the main looper, and results are read from the view tree,
 * from Advert's static fields and from the scripts handed to the web views. Advert's static state
 * carries over between tests, so the order of the methods is fixed by name.
 */
package com.telvito.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.telvito.ad.Advert;
import com.telvito.childrenstudy.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The providers are static and report their first banner once, so bannerAndInterstitialRotation runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdvertTest {
	private static final String RET = "javascript:g_callApp.onReturn();";
	private static final String SHOW = adv("插屏", "Show");

	private static String adv(String slot, String action) {
		return "javascript:YSTools.onAdvAction('腾讯','" + slot + "','" + action + "');g_callApp.onReturn();";
	}

	/**
	 * Single quotes become double quotes so that JSON can be written without escapes:
	 * js("{'a':1}") gives javascript:cb('{"a":1}');g_callApp.onReturn();.
	 */
	private static String js(String json) {
		return "javascript:cb('" + json.replace('\'', '"') + "');g_callApp.onReturn();";
	}

	/**
	 * Drops the start-up output, so the next take returns only what the test itself caused.
	 */
	private static Activity_WebView start() throws Exception {
		Activity_WebView a = AppStart.start();
		AppStart.take();
		return a;
	}

	/**
	 * Moves the paused main looper's clock forward, running every task that falls due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** After AppInitFinish the slot shows the placeholder, 3 s later the Tencent banner; the interstitial shows only when received. */
	@Test
	public void bannerAndInterstitialRotation() throws Exception {
		Activity_WebView a = start();
		ViewGroup slot = a.findViewById(R.id.Advert);
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:AppInitFinish^none");
		idle(2900);
		// By 2.9 s the page command has been answered, the splash has been presented and a banner
		// has been received.
		assertEquals(Arrays.asList(RET, adv("开屏", "Present"), adv("条幅", "Receiv")), AppStart.take());
		// The placeholder has id 1 and sits in the slot beside the banner until the 3 s mark.
		assertEquals(2, slot.getChildCount());
		assertSame(slot, a.findViewById(1).getParent());
		idle(200);
		assertNull(a.findViewById(1));
		assertEquals(1, slot.getChildCount());
		ViewGroup banner = (ViewGroup) slot.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
		// Ten more seconds of rotation leave the same banner container in place and visible.
		idle(10000);
		assertSame(banner, slot.getChildAt(0));
		assertEquals(View.VISIBLE, banner.getVisibility());
		String shown = js("{'cmd':'Points_ShowInterstitial','result':1}");
		// The first request reports a Show action and result 1; the second reports only the
		// result.
		assertEquals(Arrays.asList(SHOW, shown), AppStart.send("cmd:Points_ShowInterstitial^cb"));
		assertEquals(Arrays.asList(shown), AppStart.send("cmd:Points_ShowInterstitial^cb"));
		assertEquals(1, Advert.ShowInterstitial(a));
		assertEquals(1, Advert.ShowInterstitial(a));
		// Across the two direct calls, exactly one Show action is reported.
		assertEquals(Arrays.asList(SHOW), AppStart.take());
	}

	/** From the last provider's banner the rotation wraps round to the first provider. */
	@Test
	public void bannerRotationWrapsToFirstProvider() throws Exception {
		Activity_WebView a = start();
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:AppInitFinish^none");
		List<Object> ads = Arrays.asList((Object[]) ReflectionHelpers.getStaticField(Advert.class, "arrAd"));
		// Arrays.asList writes through to the static array, so this swaps the first and third
		// providers inside Advert itself; the finally block swaps them back for later tests.
		Collections.swap(ads, 0, 2);
		try {
			// Starting from the last index, the next 3 s tick must wrap m_idxBanner to 0.
			ReflectionHelpers.setStaticField(Advert.class, "m_idxBanner", ads.size() - 1);
			idle(3000);
			assertEquals(0, (int) ReflectionHelpers.getStaticField(Advert.class, "m_idxBanner"));
		} finally {
			Collections.swap(ads, 0, 2);
		}
	}

	/** AppInitFinish again (a reloaded page) starts the rotation over 3 s later from a new placeholder; destroy stops it. */
	@Test
	public void bannerRotationRestartsAndStopsAtDestroy() throws Exception {
		Activity_WebView a = start();
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:AppInitFinish^none");
		idle(12000);
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:AppInitFinish^none");
		// The reload brings the placeholder back at 2 s, and it is gone again by 3 s.
		idle(2000);
		assertNotNull(a.findViewById(1));
		idle(1000);
		assertNull(a.findViewById(1));
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		Handler h = ReflectionHelpers.getStaticField(Advert.class, "m_timerHandler");
		assertFalse(h.hasCallbacks(ReflectionHelpers.getStaticField(Advert.class, "timerRunnable")));
	}

	/** ShowSplash adds a visible splash box to LayoutSceneInfo that the blank ad's dismissal hides after 5 s. */
	@Test
	public void splashShowsThenHides() throws Exception {
		Activity_WebView a = start();
		ViewGroup scene = a.findViewById(R.id.LayoutSceneInfo);
		idle(5000);
		int n = scene.getChildCount();
		assertEquals(1, Advert.ShowSplash(a));
		assertEquals(n + 1, scene.getChildCount());
		View splash = scene.getChildAt(n);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(270, splash.getLayoutParams().height);
		assertEquals(202, splash.getLayoutParams().width);
		idle(4900);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The box hides between 4.9 s and 5.1 s and becomes INVISIBLE, so it keeps its place in
		// the layout.
		idle(200);
		assertEquals(View.INVISIBLE, splash.getVisibility());
	}

	/** The slot is round(width/6.4) high; SetBanner 0 collapses it and stops the splash, SetBanner 1 restores it. */
	@Test
	@Config(qualifiers = "w400dp-h700dp")
	public void slotHeightFollowsWidthAndBannerSwitch() throws Exception {
		Activity_WebView a = start();
		View slot = a.findViewById(R.id.Advert);
		ViewGroup scene = a.findViewById(R.id.LayoutSceneInfo);
		// The banner is switched off while this marker file exists.
		File off = new File("/data/data/com.telvito.childrenstudy/files/NoBalance");
		// A wrong height is set first, so the 63 below proves that SetAdvertLayoutHeight wrote it:
		// 400 dp at density 1 is 400 px, and 400 / 6.4 = 62.5 rounds to 63.
		PClass.SetViewHight(slot, 7);
		Advert.SetAdvertLayoutHeight(a, R.id.Advert);
		assertEquals(63, slot.getLayoutParams().height);
		try {
			assertEquals(Arrays.asList(js("{'result':'1','cmd':'SetBanner'}")), AppStart.send("cmd:SetBanner^cb^0"));
			assertTrue(off.exists());
			Advert.SetAdvertLayoutHeight(a, R.id.Advert);
			assertEquals(0, slot.getLayoutParams().height);
			int n = scene.getChildCount();
			Advert.ShowSplash(a);
			assertEquals(n, scene.getChildCount());
			assertEquals(Arrays.asList(js("{'cmd':'GetBanner','result':'0'}")), AppStart.send("cmd:GetBanner^cb"));
		} finally {
			// This is restored in finally so that later tests see the banner on, and it also
			// deletes the marker.
			AppStart.send("cmd:SetBanner^cb^1");
		}
		assertFalse(off.exists());
		Advert.SetAdvertLayoutHeight(a, R.id.Advert);
		assertEquals(63, slot.getLayoutParams().height);
	}
}
