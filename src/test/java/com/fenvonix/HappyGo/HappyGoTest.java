/*
 * Tests the main menu in HappyGo with Robolectric. Taps at spots of a 320x480 design, scaled to
 * the view's size, start the game or help screen, open the sound dialog or do nothing. The
 * dialog's committed values must be read back both by a new menu and by HappyGame.
 */
package com.fenvonix.HappyGo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HappyGoTest {
	/** Starts the menu as the launcher does and taps it at (x, y) of its 320x480 design. */
	private static HappyGo tapMenu(int x, int y) {
		HappyGo act = Robolectric.buildActivity(HappyGo.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainView view = act.findViewById(R.id.myMain);
		assertTrue(view.getWidth() > 0);
		// The tap is scaled to the real view: x 160 on a 480-pixel-wide view becomes 240.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				x * view.getWidth() / 320f, y * view.getHeight() / 480f, 0));
		// The menu acts 250 ms after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return act;
	}

	private static String started(HappyGo act) {
		// Returns null when the tap started no activity.
		Intent next = shadowOf(act).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static MainView newMenu() {
		// A fresh activity reloads the saved settings in onCreate, so its view shows what was last
		// committed.
		HappyGo act = Robolectric.buildActivity(HappyGo.class).setup().get();
		return act.findViewById(R.id.myMain);
	}

	@Test
	public void launcherStartsTheMainMenu() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fenvonix.HappyGo");
		// The package's launch intent must name HappyGo, and onCreate must link the view back
		// through myAct.
		assertEquals(HappyGo.class.getName(), launch.getComponent().getClassName());
		HappyGo act = Robolectric.buildActivity(HappyGo.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainView view = act.findViewById(R.id.myMain);
		assertTrue(view.isShown() && view.getHeight() > 0);
		assertEquals(act, view.myAct);
	}

	@Test
	public void startOpensTheGame() {
		// The design's centre, (160, 240), lies in the start area.
		assertEquals(HappyGame.class.getName(), started(tapMenu(160, 240)));
	}

	@Test
	public void helpOpensTheHelpScreen() {
		assertEquals(HappyHelp.class.getName(), started(tapMenu(160, 385)));
		HappyHelp help = Robolectric.buildActivity(HappyHelp.class).setup().get();
		// The help text is checked for a word it must contain.
		assertTrue(((TextView) help.findViewById(R.id.myHelp)).getText().toString().contains("悔棋"));
	}

	@Test
	public void tapOutsideTheAreasOpensNothing() {
		// (20, 100) lies outside every area, so neither an activity nor a dialog appears.
		HappyGo act = tapMenu(20, 100);
		assertNull(started(act));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsOkKeepsTheValuesAndCancelKeepsTheOldOnes() {
		// (160, 312) opens the sound dialog; OK stores the checkboxes and seek bars and closes it.
		tapMenu(160, 312);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		((CheckBox) dlg.findViewById(R.id.chkVol)).setChecked(true);
		((SeekBar) dlg.findViewById(R.id.sekVol)).setProgress(70);
		((CheckBox) dlg.findViewById(R.id.chkMusic)).setChecked(true);
		((SeekBar) dlg.findViewById(R.id.sekMusic)).setProgress(30);
		dlg.findViewById(R.id.btnok).performClick();
		assertFalse(dlg.isShowing());

		MainView again = newMenu();
		assertTrue(again.bVol);
		assertEquals(70, again.nVol);
		assertTrue(again.bMusic);
		assertEquals(30, again.nMusic);
		// create alone is enough here, because HappyGame reads the shared settings file in
		// onCreate.
		HappyGame game = Robolectric.buildActivity(HappyGame.class).create().get();
		GameView gameView = game.findViewById(R.id.myGame);
		assertTrue(gameView.bVol && gameView.bMusic);
		assertEquals(70, gameView.nVol);
		assertEquals(30, gameView.nMusic);

		tapMenu(160, 312);
		dlg = ShadowDialog.getLatestDialog();
		// The dialog opens with the saved values; Cancel drops the edits, so a new menu still
		// reads 70 with sound on.
		assertTrue(((CheckBox) dlg.findViewById(R.id.chkVol)).isChecked());
		((CheckBox) dlg.findViewById(R.id.chkVol)).setChecked(false);
		((SeekBar) dlg.findViewById(R.id.sekVol)).setProgress(5);
		dlg.findViewById(R.id.btncancel).performClick();
		assertFalse(dlg.isShowing());
		again = newMenu();
		assertTrue(again.bVol);
		assertEquals(70, again.nVol);
	}
}
