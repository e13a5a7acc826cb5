/*
 * Drives HappyGame and its GameView through Robolectric against the real engine. Each step sends a
 * touch or key, then checks GameView's private fields, read by reflection, against the engine's
 * own board, queried with GTP commands. Moves are computed on a worker thread and posted back, so
 * waitEngine must follow every input. start builds a fresh activity, so each test begins from the
 * saved settings.
 */
package com.fenvonix.HappyGo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.Spinner;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays against the real engine through HappyGame, as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class HappyGameTest {
	private ActivityController<HappyGame> controller;
	private HappyGame act;
	private GameView view;

	private void start() {
		// setup runs create, start, resume and visible; the width check proves layout ran, which
		// the board and button rectangles depend on.
		controller = Robolectric.buildActivity(HappyGame.class).setup();
		act = controller.get();
		view = act.findViewById(R.id.myGame);
		waitEngine();
		assertTrue(view.getWidth() > 0);
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) {
		// A missing field or a failed access becomes an AssertionError, so the test fails with its
		// cause.
		try {
			Field f = GameView.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the engine's worker thread, then runs what it posted. */
	private void waitEngine() {
		// The first idle runs pending main-thread work, which may start the worker. The loop then
		// polls g_bThreadRun every 10 ms and fails after 60 s. The second idle runs what the
		// worker posted.
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 60000;
		while ((Boolean) get("g_bThreadRun")) {
			assertTrue("engine thread still running", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(float x, float y) {
		// Only an up event is sent; the view's reactions in these tests come from that single
		// ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		waitEngine();
	}

	private void tapPoint(int col, int row) {
		// Intersections lie nKWidth apart from (nKLeft, nKTop); with a width of 30, point (4, 4)
		// is tapped at nKLeft + 120, nKTop + 120.
		int width = get("nKWidth");
		tap((Integer) get("nKLeft") + width * col, (Integer) get("nKTop") + width * row);
	}

	/** rstMenu: new, score, hint, undo; rstMove: up, down, OK, left, right. */
	private void tapButton(String rects, int i) {
		Rect r = ((Rect[]) get(rects))[i];
		tap(r.exactCenterX(), r.exactCenterY());
	}

	private String stones(String color) {
		// The answer is "= " followed by space-separated vertices, or just "= " when that color
		// has no stones.
		return view.GoSendCmd("list_stones " + color);
	}

	private void assertCursor(int col, int row) {
		assertTrue((Boolean) get("bMove"));
		assertEquals(col, (int) (Integer) get("nGcol"));
		assertEquals(row, (int) (Integer) get("nGrow"));
	}

	@Test
	public void engineBridgeSpeaksGtp() {
		start();
		// In the engine's move, the regex skips the letter I, as GTP vertices do.
		assertEquals("= 1", view.GoSendCmd("is_legal black E5"));
		assertTrue(view.GoSendCmd("genmove white").matches("= [A-HJ-T]\\d+"));
	}

	@Test
	public void tapMoveAndPlayThenTheEngineAnswersAndUndoTakesBothBack() {
		start();
		tapPoint(4, 4);
		assertCursor(4, 4);
		// The cursor goes right to (5, 4), up to (5, 3), then left and down back to (4, 4) before
		// OK plays there as E5.
		tapButton("rstMove", 4);
		assertCursor(5, 4);
		tapButton("rstMove", 0);
		assertCursor(5, 3);
		tapButton("rstMove", 3);
		tapButton("rstMove", 1);
		assertCursor(4, 4);
		tapButton("rstMove", 2);
		assertEquals("= E5", stones("black"));
		assertTrue(stones("white").matches("= [A-HJ]\\d"));
		assertFalse((Boolean) get("bMove"));

		// A tap on a stone puts the cursor on an empty point next to it.
		tapPoint(4, 4);
		int col = get("nGcol"), row = get("nGrow");
		assertTrue(Math.abs(col - 4) <= 1 && Math.abs(row - 4) <= 1);
		// myQizi is indexed row first; zero means the point under the cursor is empty.
		assertEquals(0, ((int[][]) get("myQizi"))[row][col]);

		// Undo removes both the player's stone and the engine's reply.
		tapButton("rstMenu", 3);
		assertEquals("= ", stones("black"));
		assertEquals("= ", stones("white"));
	}

	@Test
	public void anIllegalPointIsRefused() {
		start();
		// With white on A2 and B1, A1 has no liberties left; the tap on the corner must set
		// message id 20 and add no black stone.
		view.GoSendCmd("play white A2");
		view.GoSendCmd("play white B1");
		tapPoint(0, 0);
		assertCursor(0, 0);
		tapButton("rstMove", 2);
		assertEquals(20, (int) (Integer) get("nMsgID"));
		assertEquals("= ", stones("black"));
	}

	@Test
	public void hintMovesTheCursorWithoutPlaying() {
		start();
		// Hint places a cursor, but neither color gains a stone.
		tapButton("rstMenu", 2);
		assertTrue((Boolean) get("bMove"));
		assertEquals("= ", stones("black"));
		assertEquals("= ", stones("white"));
	}

	@Test
	public void scoreIsRefusedBeforeTheFirstMoveAndEstimatedAfter() {
		start();
		tapButton("rstMenu", 1);
		assertEquals("本局未开始,不能数子!", get("strMsg"));
		tapPoint(2, 2);
		// The first tap clears the message id; the second tap and OK play the point, after which
		// the score message must fit the regex.
		assertEquals(0, (int) (Integer) get("nMsgID"));
		tapPoint(2, 2);
		tapButton("rstMove", 2);
		tapButton("rstMenu", 1);
		assertTrue((String) get("strMsg"), ((String) get("strMsg")).matches("[白黑]棋胜[0-9.]+子!"));
	}

	@Test
	public void newGameDialogKeepsItsSettingsAndTheEngineMovesFirstWhenItIsToMove() {
		start();
		// spinner2 lists board sizes from 5 upward, so index 8 is 13; spinner1 at 2 gives the
		// handicap checked below.
		tapButton("rstMenu", 0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.spinner1)).setSelection(2);
		((Spinner) dlg.findViewById(R.id.spinner2)).setSelection(13 - 5);
		((Spinner) dlg.findViewById(R.id.spinner3)).setSelection(0);
		dlg.findViewById(R.id.btnok).performClick();
		waitEngine();
		assertEquals("= 13", view.GoSendCmd("query_boardsize"));
		// Two handicap stones for black, then white, the engine, moves.
		assertEquals(2, stones("black").split(" ").length - 1);
		assertEquals(1, stones("white").split(" ").length - 1);

		// A second start shows the dialog's values were committed and read back in onCreate.
		start();
		assertEquals(13, view.nBoardSize);
		assertEquals(2, view.nHandcap);
		assertEquals(0, view.nSkill);
		tapButton("rstMenu", 0);
		dlg = ShadowDialog.getLatestDialog();
		((RadioButton) dlg.findViewById(R.id.dj0)).setChecked(true);
		((Spinner) dlg.findViewById(R.id.spinner1)).setSelection(0);
		dlg.findViewById(R.id.btnok).performClick();
		waitEngine();
		assertEquals(1, view.nMyColor);
		assertEquals(1, stones("black").split(" ").length - 1);
		assertEquals("= ", stones("white"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		start();
		// Back opens the exit dialog instead of finishing; the negative button closes it and
		// clears bExitShow.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.isFinishing());
		assertFalse(view.bExitShow);

		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog object fetched after the first Back is clicked again, so the same dialog must
		// be reused.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void clocksPauseWhenLeftAndMusicStopsAndIsReleased() {
		// Every data source reports a 60 s length so the music can play, and music is enabled in
		// the settings before onCreate reads them.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		RuntimeEnvironment.getApplication().getSharedPreferences(HappyGo.PREFS, 0).edit()
				.putBoolean("bMusic", true).putInt("nMusic", 50).commit();
		start();
		MediaPlayer player = get("myPlayer");
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int mine = get("mySec");
		assertTrue(mine >= 3);

		// Pausing must stop both the music and mySec, which stays frozen through two simulated
		// seconds.
		controller.pause();
		assertTrue(view.bGamePause);
		assertFalse(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(mine, (int) (Integer) get("mySec"));

		tap(10, 10);
		assertFalse(view.bGamePause);
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue((Integer) get("mySec") > mine);
		assertEquals(0, (int) (Integer) get("yourSec"));

		// Destroy must null the player and leave no what-0 messages on myTimer.
		controller.destroy();
		assertNull(get("myPlayer"));
		assertFalse(((Handler) get("myTimer")).hasMessages(0));
	}
}
