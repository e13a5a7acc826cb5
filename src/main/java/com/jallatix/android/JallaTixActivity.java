/*
 * Shows one of three screens, chosen by the "type" intent extra: a BaiduWebView, a full-screen
 * video with a countdown label, or a LandingPageWebView whose images get a save entry in a context
 * menu. For video, onCreate reads ad identifiers from the extras, builds the video view and label,
 * and starts a Timer whose CountdownTask posts timeUpdater to the main handler. If playback has
 * not ended, Back pauses the video and opens a confirm dialog. seekTime and dialogShowing carry
 * the position and that dialog's state across pause, resume and saved state. When playback
 * completes without an error, a tracking action 2009 is pushed, and onDestroy releases the timer
 * and views.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public final class JallaTixActivity extends Activity {
	private JallaTixWebView contentView;
	/**
	 * Fill-parent size for both dimensions, applied to the root layout of the video screen.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

	/**
	 * These flags are static, so their values are shared by every instance and outlive a single
	 * activity; playbackError is set by ErrorListener and cleared on completion and in
	 * onVideoViewDestroy.
	 */
	private static boolean initialized = false;
	static boolean playbackError = false;
	static boolean configChanged = false;

	private TextView timeLabel = null;

	/**
	 * TextView.setTextSize(float) reads this as scaled pixels (sp).
	 */
	private static int textSize = 16;

	private String videoUrl = "";

	private boolean playbackEnded = false;

	JallaTixVideoView videoView;

	private JallaTixChromeClient chromeClient;

	private RelativeLayout rootLayout;

	/**
	 * Playback position in milliseconds, captured on Back, in onPause and in onSaveInstanceState,
	 * then used to resume in onResume and from the dialog.
	 */
	private int seekTime = 0;

	/**
	 * True from a Back press until the user chooses to continue; it is saved in the bundle so a
	 * recreated activity seeks to seekTime instead of restarting at 0.
	 */
	private boolean dialogShowing = false;

	private Timer timer = null;
	private Dialog dialog;

	String adId, customData;
	String adGroupId;
	String publisherId;
	String token;

	final Handler mainHandler = new Handler();
	// Shows the remaining playback time in whole seconds
	final Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			if (timeLabel != null) {
				// Integer division truncates, e.g. a duration of 30000 ms at position 12500 gives
				// 17500 / 1000 = 17 seconds.
				int timeRemaining = 0;
				if (videoView != null) {
					timeRemaining = (videoView.getDuration() - videoView
							.getCurrentPosition()) / 1000;
					// A negative difference is shown as 0.
					if (timeRemaining < 0) {
						timeRemaining = 0;
					}
				}

				timeLabel.setText(timeRemaining + " 秒");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);
		Intent i = getIntent();
		// The extra must be present, or equals throws NullPointerException; any value other than
		// "baidu" or "vad" falls to the landing page branch.
		String type = i.getStringExtra("type");
		if (type.equals("baidu")) {
			contentView = new BaiduWebView(this, i);
			chromeClient = new JallaTixChromeClient(this);
			contentView.setWebChromeClient(chromeClient);
			setContentView(contentView);
		} else if (type.equals("vad")) {
			// A restored bundle supplies the position and whether the confirm dialog was open.
			if (savedInstanceState != null) {
				seekTime = savedInstanceState.getInt("seek_time");
				dialogShowing = savedInstanceState.getBoolean("dialog_showing");
			}

			rootLayout = new RelativeLayout(this);
			rootLayout.setLayoutParams(COVER_SCREEN_PARAMS);
			setContentView(rootLayout);

			initialized = false;
			videoUrl = i.getStringExtra("lpg");
			publisherId = i.getStringExtra("pid");
			adId = i.getStringExtra("adid");
			adGroupId = i.getStringExtra("adgroupid");
			token = i.getStringExtra("token");
			if (i.hasExtra("customdata"))
				customData = i.getStringExtra("customdata");

			rootLayout.removeAllViews();

			rootLayout.setBackgroundColor(Color.BLACK);

			// Both fields are null on a fresh instance, so the views and their listeners are built
			// here and the label is placed along the bottom edge.
			if (videoView == null && timeLabel == null) {
				videoView = new JallaTixVideoView(this);
				videoView
						.setOnPreparedListener(new PreparedListener());
				videoView.setMediaController(new MediaController(this));
				videoView
						.setOnCompletionListener(new CompletionListener());
				videoView.setOnErrorListener(new ErrorListener());
				videoView.setCallback(new JallaTixVideoView.VideoViewCallback(this));

				videoView.setVideoPath(videoUrl);

				RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoView.setLayoutParams(videoParams);

				timeLabel = new TextView(this);
				timeLabel.setTextSize(textSize);
				timeLabel.setTypeface(Typeface.create("default",
								Typeface.BOLD), Typeface.BOLD);

				RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				timeLabel.setLayoutParams(timeParams);
			}

			videoView.requestFocus();

			// If the confirm dialog was open, the video only seeks to the saved position and stays
			// paused; otherwise it restarts from 0.
			if (dialogShowing) {
				videoView.seekTo(seekTime);
			} else {
				videoView.seekTo(0);
				videoView.start();
			}

			// Any earlier timer is cancelled so that only one countdown runs.
			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer();
			// First tick after 500 ms, then every 100 ms; the ticks run on the Timer's thread.
			timer.schedule(new CountdownTask(), 500L, 100L);

			rootLayout.addView(videoView);
			rootLayout.addView(timeLabel);

		} else {
			contentView = new LandingPageWebView(this, i);
			chromeClient = new JallaTixChromeClient(this);
			contentView.setWebChromeClient(chromeClient);
			registerForContextMenu(contentView);
			setContentView(contentView);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only WebViews build a menu; other views get nothing, not even the default entries.
		if (v instanceof WebView) {
			final WebView.HitTestResult wvresult = ((WebView) v)
					.getHitTestResult();
			// Unknown hits and text fields get no menu; only an image adds the save entry.
			if (wvresult == null || wvresult.getType() == WebView.HitTestResult.UNKNOWN_TYPE
					|| wvresult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE)
				return;
			// For an image hit, the extra is the image URL.
			final String url = wvresult.getExtra();
			switch (wvresult.getType()) {
			default:
				break;

			case WebView.HitTestResult.IMAGE_TYPE:
				menu.setHeaderTitle(url);
				MenuItem item = menu.add(0, 0, 0, "保存图片");
				item.setOnMenuItemClickListener(new ExternalOpenListener(
						this, url));
				break;
			}
			super.onCreateContextMenu(menu, v, menuInfo);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A full-screen view shown by the chrome client is closed before any other Back
			// handling.
			if (chromeClient != null && chromeClient.isCustomViewShowing()) {
				chromeClient.onHideCustomView();
				return true;
			}

			if (videoView != null) {
				// Ask before leaving an unfinished video
				if (!playbackEnded) {
					// The position is kept so that both the continue button and a cancel can
					// resume from here.
					seekTime = videoView.getCurrentPosition();
					videoView.pause();
					dialogShowing = true;
					// showDialog(0) leads to onCreateDialog with id 0.
					showDialog(0);
					return true;
				}

				// Once playback has ended, a view that is still playing is stopped and the
				// activity finishes; otherwise the default Back handling runs.
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
					videoView.clearFocus();
					if (timer != null) {
						timer.cancel();
					}

					finish();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChanged = true;
	}

	protected void onVideoViewDestroy() {
		try {
			// Releases the timer, video view, label and root layout, and resets the static flags;
			// any exception during teardown is ignored.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (videoView != null) {
				videoView.destroyDrawingCache();
				videoView.setCallback(null);
				videoView = null;
			}
			if (timeLabel != null) {
				timeLabel.destroyDrawingCache();
				timeLabel = null;
			}
			initialized = false;
			playbackError = false;
			if (rootLayout != null) {
				rootLayout.removeAllViews();
				rootLayout = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is captured only while playing, so a video that was already paused keeps
		// the seekTime it had.
		if (videoView != null && videoView.isPlaying()) {
			seekTime = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the video screen saves state; the web screens store nothing here.
		if (videoView != null) {
			seekTime = videoView.getCurrentPosition();
			outState.putBoolean("dialog_showing", dialogShowing);
			outState.putInt("seek_time", seekTime);
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// With no pending confirmation, the last dialog built is returned, which may be null.
		if (!dialogShowing) {
			return dialog;
		}
		switch (id) {
		case 0: {
			// "Continue" seeks back to seekTime and plays again; the other button stops playback
			// and finishes the activity.
			dialog = new AlertDialog.Builder(this).setTitle("取消播放?")
					.setMessage("视频未播放完毕,是否要取消播放视频?")
					.setNegativeButton("继续播放",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
									videoView.seekTo(seekTime);
									videoView.requestFocus();
									videoView.start();
									dialogShowing = false;
								}
							})
					.setPositiveButton("不再播放",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									videoView.stopPlayback();
									videoView.clearFocus();
									finish();
								}
							}).create();
			// Cancelling, e.g. with Back while the dialog is open, behaves like the continue
			// button.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					videoView.seekTo(seekTime);
					videoView.requestFocus();
					videoView.start();
					dialogShowing = false;
				}
			});
			dialog.show();
			dialogShowing = true;
			break;
		}
		default:
			// Ids other than 0 produce no dialog.
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onVideoViewDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only after a position was captured; playback restarts unless the confirm dialog
		// is still on screen.
		if (videoView != null && seekTime > 0) {
			videoView.seekTo(seekTime);
			if (!dialogShowing || dialog == null || !dialog.isShowing()) {
				videoView.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// The ids 0, 1 and 2 match the cases in onOptionsItemSelected. If an icon asset fails
			// to open, later items are not added and the exception is ignored.
			MenuItem item1 = menu.add(0, 0, 0, "后退");
			item1.setIcon(assetIcon("jallatix/back.png"));
			MenuItem item2 = menu.add(0, 1, 0, "前进");
			item2.setIcon(assetIcon("jallatix/foward.png"));
			MenuItem item3 = menu.add(0, 2, 0, "关闭");
			item3.setIcon(assetIcon("jallatix/close.png"));
		} catch (IOException e) {
		}

		return super.onCreateOptionsMenu(menu);
	}

	private Drawable assetIcon(String name) throws IOException {
		InputStream in = getAssets().open(name);
		try {
			// The stream is closed in finally, even if decoding throws.
			return Drawable.createFromStream(in, null);
		} finally {
			in.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Ids match the items added in onCreateOptionsMenu; contentView is null on the "vad"
		// screen, where Back and Forward do nothing.
		case 0:
			result = true;
			if (contentView != null) {
				contentView.goBack();
			}
			break;
		case 1:
			result = true;
			if (contentView != null) {
				contentView.goForward();
			}
			break;
		case 2:
			result = true;
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	final class CompletionListener implements MediaPlayer.OnCompletionListener {
		/**
		 * Reports only when there was no error and the duration is at least one second, since
		 * durations under 1000 ms divide to 0. ct is the current position and wt the duration,
		 * both in whole seconds.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Report the finished playback to the tracking module
			if (!playbackError) {
				int duration = videoView.getDuration() / 1000;
				if (duration != 0) {
					JallaTixAction action = new JallaTixAction();
					action.params.putString("AdGroupID",
							adGroupId);
					action.params.putString("AdID", adId);
					action.params
							.putString("Token", token);
					if (customData != null) {
						action.params
						.putString("CustomData", customData);
					}
					action.params.putString("ve", "2");
					action.params.putString(
							"ct",
							String.valueOf(videoView.getCurrentPosition() / 1000));
					action.params.putString("wt",
							String.valueOf(duration));
					action.params.putString("pid",
							publisherId);

					JallaTixTrackModule.getInstance()
							.pushJallaTixAction(2009, action);

					JallaTixAction action2 = new JallaTixAction();
					action2.params.putString("EventType",
							String.valueOf(2));
					action2.params
							.putString("Token", token);
					action2.params
							.putString("AdID", adId);
					action2.params.putString("AdGroupID",
							adGroupId);
					action2.params.putString("Tag", "");
					if (customData != null) {
						action2.params.putString("CustomData",
								customData);
					}
					action2.params.putString("PublisherID",
							publisherId);
				}
			}

			// Clears the static error flag for the next playback; setting playbackEnded lets Back
			// leave without the confirm dialog.
			JallaTixActivity.playbackError = false;
			playbackEnded = true;
		}
	}

	final class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
		}
	}

	final class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			JallaTixActivity.playbackError = true;
			playbackEnded = true;
			if (timer != null) {
				timer.cancel();
			}
			return false;
		}
	}

	final class CountdownTask extends TimerTask {
		@Override
		public void run() {
			mainHandler.post(timeUpdater);
		}
	}

	final class ExternalOpenListener implements MenuItem.OnMenuItemClickListener {
		private final Activity activity;
		private final String url;

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			try {
				// The save-image request goes to JallaTixApkService as action 5 with the image URL
				// in "lpg".
				Intent i = new Intent(activity, JallaTixApkService.class);
				Bundle b = new Bundle();
				b.putInt("action", 5);
				b.putString("lpg", url);
				i.putExtra("ExtraData", b);
				activity.startService(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		public ExternalOpenListener(Activity activity, String url) {
			super();
			this.activity = activity;
			this.url = url;
		}
	}
}
