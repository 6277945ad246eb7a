/*
 * Plays one raw audio clip as a bound and started service. Each start command reads the clip's
 * resource id saved under "brano", releases any player already running and starts a new one.
 * stopMusic ends and frees the player, and onDestroy runs it too.
 */
package com.pelretec.test;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class MusicService extends Service {
	private final IBinder mBinder = new ServiceBinder();
	MediaPlayer mPlayer;

	public class ServiceBinder extends Binder {
		MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	//Suona il brano salvato dalla schermata in "brano"
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences settings = getSharedPreferences("TestSiciliano", MODE_PRIVATE);
		// Releasing first means a repeated start never leaves the old player running without a
		// reference.
		stopMusic();
		// If nothing was saved under "brano", marranzano is played.
		mPlayer = MediaPlayer.create(this, settings.getInt("brano", R.raw.marranzano));
		if (mPlayer != null) mPlayer.start();
		return START_NOT_STICKY;
	}

	public void stopMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		stopMusic();
		super.onDestroy();
	}
}
