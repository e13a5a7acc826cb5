/*
 * Tests the ad module's screens with Robolectric. open starts JallaTixActivity with an ad type and
 * address. The tests check which web view each type picks and how the chrome client shows progress
 * and full-screen views. They also cover saving an image through the context menu and
 * JallaTixApkService, and the video ad's countdown, Back dialog, restore and end report, read from
 * JallaTixTrackModule's log. The last test covers the poster screen's overlay and cleanup.
 */
package com.jallatix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JallaTixTest {
	/**
	 * type picks the ad kind and lpg its address; adid reaches the reported params, as AdID=ad1
	 * shows later.
	 */
	private static ActivityController<JallaTixActivity> open(String type, String lpg) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JallaTixActivity.class);
		i.putExtra("type", type).putExtra("lpg", lpg).putExtra("adid", "ad1").putExtra("pid", "p1");
		return Robolectric.buildActivity(JallaTixActivity.class, i).setup();
	}

	private static JallaTixWebView web(JallaTixActivity act) {
		// The ad's web view is the first child of the content frame.
		return (JallaTixWebView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the view tree depth first for any shown ProgressBar, so no ids of the window's bars
	 * are needed.
	 */
	private static boolean progressShows(View view) {
		if (view instanceof ProgressBar) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				if (progressShows(((ViewGroup) view).getChildAt(n))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void landingPageLoadsItsAddressAndTheMenuMovesThroughIt() {
		JallaTixActivity act = open("landing", "http://ads.test/a").get();
		JallaTixWebView web = web(act);
		// "landing" gives a LandingPageWebView and "baidu" a BaiduWebView; both load lpg with
		// scripts on and a client set.
		assertTrue(web instanceof LandingPageWebView);
		assertEquals("http://ads.test/a", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(web).getWebViewClient());
		assertTrue(web(open("baidu", "http://ads.test/b").get()) instanceof BaiduWebView);

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Progress 40 becomes 4000 of the window's 10000 and keeps a bar shown; 100 hides both
		// bars.
		chrome.onProgressChanged(web, 40);
		assertTrue(progressShows(act.getWindow().getDecorView()));
		chrome.onProgressChanged(web, 100);
		assertFalse(progressShows(act.getWindow().getDecorView()));

		// Two history entries let the menu move between pages: item 0 goes back, item 1 forward
		// and item 2 closes the screen.
		shadowOf(web).pushEntryToHistory("http://ads.test/a");
		shadowOf(web).pushEntryToHistory("http://ads.test/next");
		MenuBuilder menu = new MenuBuilder(act);
		act.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		for (int n = 0; n < 3; n++) {
			assertNotNull(menu.getItem(n).getIcon());
		}
		act.onOptionsItemSelected(menu.findItem(0));
		assertEquals("http://ads.test/a", web.getUrl());
		act.onOptionsItemSelected(menu.findItem(1));
		assertEquals("http://ads.test/next", web.getUrl());
		act.onOptionsItemSelected(menu.findItem(2));
		assertTrue(act.isFinishing());
	}

	@Test
	public void aPageFullScreenViewShowsAndBackHidesIt() {
		JallaTixActivity act = open("landing", "http://ads.test/a").get();
		WebChromeClient chrome = shadowOf(web(act)).getWebChromeClient();
		View full = new View(act);
		final boolean[] hidden = {false};
		chrome.onShowCustomView(full, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		// The view must be placed straight on the decor; Back then removes it, calls the callback
		// and is consumed without finishing.
		assertSame(act.getWindow().getDecorView(), full.getParent());
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(full.getParent());
		assertTrue(hidden[0]);
		assertFalse(act.isFinishing());
	}

	@Test
	public void longPressOnAnImageSavesIt() throws Exception {
		JallaTixActivity act = open("landing", "http://ads.test/a").get();
		File image = File.createTempFile("poster", ".png");
		image.deleteOnExit();
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(image.toPath(), bytes);
		// A file address lets the service copy real bytes without a network.
		String url = image.toURI().toString();
		// Hit type 5 is WebView's image type, which gets the save item; type 7, a link, gets no
		// items below.
		shadowOf(web(act)).setHitTestResult(ShadowWebView.createHitTestResult(5, url));
		ContextMenuBuilder menu = new ContextMenuBuilder(act);
		act.onCreateContextMenu(menu, web(act), null);
		assertEquals("保存图片", menu.getItem(0).getTitle().toString());
		menu.performItemAction(menu.getItem(0), 0);

		// Choosing the item starts JallaTixApkService with action 5 and the image address in the
		// ExtraData bundle.
		Intent started = shadowOf(act).getNextStartedService();
		Bundle extra = started.getBundleExtra("ExtraData");
		assertEquals(5, extra.getInt("action"));
		assertEquals(url, extra.getString("lpg"));

		// The service names the file after the address's last path segment, here the temp file's
		// name. The copy runs on its own thread, so the test polls up to 10 s for stopSelf before
		// comparing bytes.
		ServiceController<JallaTixApkService> service =
				Robolectric.buildService(JallaTixApkService.class, started).create().startCommand(0, 1);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				image.getName());
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

		shadowOf(web(act)).setHitTestResult(ShadowWebView.createHitTestResult(7, "http://ads.test/l"));
		menu = new ContextMenuBuilder(act);
		act.onCreateContextMenu(menu, web(act), null);
		assertEquals(0, menu.size());
	}

	@Test
	public void videoAdCountsDownAsksOnBackAndReportsItsEnd() throws Exception {
		// "vad" plays lpg as a video ad; options 0 and 1 are handled yet leave the screen open.
		ActivityController<JallaTixActivity> controller = open("vad", "file:///ad.mp4");
		JallaTixActivity act = controller.get();
		JallaTixVideoView video = act.videoView;
		assertTrue(video.isPlaying());
		MenuBuilder menu = new MenuBuilder(act);
		act.onCreateOptionsMenu(menu);
		assertTrue(act.onOptionsItemSelected(menu.findItem(0)));
		assertTrue(act.onOptionsItemSelected(menu.findItem(1)));
		assertFalse(act.isFinishing());
		// A 12500 ms length must come to read "12 秒" on the label beside the video; the loop idles
		// every 50 ms for up to 10 s while the label updates.
		shadowOf(video).setDuration(12500);
		TextView label = (TextView) ((ViewGroup) video.getParent()).getChildAt(1);
		long end = System.currentTimeMillis() + 10000;
		while (!label.getText().toString().equals("12 秒") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("12 秒", label.getText().toString());

		video.seekTo(3000);
		// Back must pause the video and ask before leaving.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(video.isPlaying());

		// The position and the question survive a recreation.
		Bundle state = new Bundle();
		// Saving state, destroying and recreating must bring back position 3000, still paused.
		controller.pause().stop().saveInstanceState(state).destroy();
		controller = Robolectric.buildActivity(JallaTixActivity.class, act.getIntent()).create(state);
		act = controller.get();
		video = act.videoView;
		assertEquals(3000, video.getCurrentPosition());
		assertFalse(video.isPlaying());
		// Robolectric's showDialog keeps no managed dialog to save, so its restore is done here.
		act.showDialog(0);
		controller.start().postCreate(state).resume().visible();
		assertFalse(video.isPlaying());
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button resumes from 3000; on a second Back, the positive button finishes.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(video.isPlaying());
		assertEquals(3000, video.getCurrentPosition());

		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(act.isFinishing());

		ShadowLog.clear();
		act = open("vad", "file:///ad.mp4").get();
		// Completion at the end of a 20000 ms video pushes one action. Its log line begins with
		// the action number 2009, and its params carry ct and wt of 20, matching 20000 ms in
		// seconds, plus AdID from the intent.
		shadowOf(act.videoView).setDuration(20000);
		act.videoView.seekTo(20000);
		shadowOf(act.videoView).getOnCompletionListener().onCompletion(null);
		String logged = ShadowLog.getLogsForTag("JallaTixTrackModule").get(0).msg;
		assertTrue(logged, logged.startsWith("2009 "));
		assertTrue(logged, logged.contains("ct=20") && logged.contains("wt=20") && logged.contains("AdID=ad1"));
	}

	@Test
	public void posterShowsOverADimOverlayAndIsLetGoOnDestroy() {
		PosterView poster = new PosterView(RuntimeEnvironment.getApplication());
		// posterView is a static field the activity shows, so it is set before the start.
		JallaTixAdPosterActivity.posterView = poster;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JallaTixAdPosterActivity.class);
		i.putExtra("screen", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ActivityController<JallaTixAdPosterActivity> controller =
				Robolectric.buildActivity(JallaTixAdPosterActivity.class, i).setup();
		JallaTixAdPosterActivity act = controller.get();
		assertTrue(poster.isShown());
		// The screen extra sets the requested orientation; the decor must be black at alpha 102 of
		// 255, and the activity must join JallaTixEnviroment.list.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		assertEquals(Color.argb(102, 0, 0, 0),
				((ColorDrawable) act.getWindow().getDecorView().getBackground()).getColor());
		assertTrue(JallaTixEnviroment.list.contains(act));

		// A rotation shows the same poster again, and a start with none, as after a process
		// restart, closes the screen.
		controller.recreate();
		assertTrue(poster.isShown());
		// Destroy must detach the poster and clear the static field, so the next start finds no
		// poster and finishes at once.
		controller.destroy();
		assertNull(poster.getParent());
		assertNull(JallaTixAdPosterActivity.posterView);
		controller = Robolectric.buildActivity(JallaTixAdPosterActivity.class, i).setup();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}
}
