package com.fenvonix.HappyGo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher activity: shows the main menu and keeps the sound settings that the menu's dialog
 * changes. HappyGame reads the same settings.
 */
public class HappyGo extends Activity {
	/**
	 * HappyGame opens the same file by this name, so renaming it splits the two screens' settings.
	 */
	static final String PREFS = "HappyGo";

	private MainView myView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myView = findViewById(R.id.myMain);
		myView.myAct = this;
		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		myView.bMusic = sp.getBoolean("bMusic", myView.bMusic);
		myView.bVol = sp.getBoolean("bVol", myView.bVol);
		myView.nVol = sp.getInt("nVol", myView.nVol);
		myView.nMusic = sp.getInt("nMusic", myView.nMusic);
	}

	/**
	 * Saves the menu's sound settings.
	 */
	public void SavePara() {
		// Only the sound keys. The game keys in the same file belong to HappyGame and are left as
		// they are.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit()
				.putBoolean("bMusic", myView.bMusic)
				.putBoolean("bVol", myView.bVol)
				.putInt("nVol", myView.nVol)
				.putInt("nMusic", myView.nMusic)
				.commit();
	}
}
