package com.fenvonix.HappyGo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The game screen: sets up the GameView from the saved settings, keeps the game settings chosen
 * in its new-game dialog, pauses the game when left and asks before quitting on Back.
 */
public class HappyGame extends Activity {
	private GameView myView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		myView = findViewById(R.id.myGame);
		myView.myAct = this;
		// Keys missing from the file keep the view's own initial values. The sound keys here are
		// written only by the menu, HappyGo.
		SharedPreferences sp = getSharedPreferences(HappyGo.PREFS, MODE_PRIVATE);
		myView.bMusic = sp.getBoolean("bMusic", myView.bMusic);
		myView.bVol = sp.getBoolean("bVol", myView.bVol);
		myView.nVol = sp.getInt("nVol", myView.nVol);
		myView.nMusic = sp.getInt("nMusic", myView.nMusic);
		myView.nBoardSize = sp.getInt("nBoardSize", myView.nBoardSize);
		// The dialog writes only 1 (white) or 2 (black); a new player takes black.
		myView.nMyColor = sp.getInt("nMyColor", 2);
		myView.nHandcap = sp.getInt("nHandcap", myView.nHandcap);
		myView.nSkill = sp.getInt("nSkill", myView.nSkill);
	}

	/**
	 * Saves the game settings of the new-game dialog.
	 */
	public void SavePara() {
		// commit writes before it returns, so a HappyGame created right after reads these values
		// back.
		getSharedPreferences(HappyGo.PREFS, MODE_PRIVATE).edit()
				.putInt("nBoardSize", myView.nBoardSize)
				.putInt("nMyColor", myView.nMyColor)
				.putInt("nHandcap", myView.nHandcap)
				.putInt("nSkill", myView.nSkill)
				.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myView.GamePause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here. The view's exit dialog decides whether the activity finishes.
			myView.ExitShow();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; the test expects the player released and the timer's pending
		// message removed.
		myView.myDes();
	}
}
