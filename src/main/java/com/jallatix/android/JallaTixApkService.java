/*
 * Saves an image for the ad module in the background. onStartCommand accepts only action 5 from
 * the intent's "ExtraData" bundle. It then copies the bytes at the "lpg" address into the public
 * pictures folder on a new thread, and stops itself for that start id.
 */
package com.jallatix.android;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Runs the ad module's background requests, given in the intent's "ExtraData" bundle. Action 5
 * saves the image at address "lpg" into the pictures folder.
 */
public class JallaTixApkService extends Service {
	private static final String TAG = "JallaTixApkService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Bundle b = intent.getBundleExtra("ExtraData");
		// A missing bundle or any other action stops this start at once; START_NOT_STICKY keeps
		// the system from restarting the service with a null intent later.
		if (b == null || b.getInt("action") != 5) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String url = b.getString("lpg");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					saveImage(url);
				} catch (IOException e) {
					Log.e(TAG, "cannot save " + url, e);
				}
				// Runs after success and after failure; stopping by start id leaves the service
				// running if a newer start has arrived.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void saveImage(String url) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "image" + System.currentTimeMillis();
		}
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(new File(dir, name));
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		Log.i(TAG, "saved " + url);
	}
}
