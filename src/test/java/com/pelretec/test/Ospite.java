/*
 * Shared helpers for DomandaTest and RisultatoTest. collegaServizio must run before a screen binds
 * or starts MusicService, since it registers the binder and the media data those calls rely on.
 */
package com.pelretec.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part that Robolectric leaves to the tests: the service's binder and start, the media, the wait. */
class Ospite {

	static MusicService collegaServizio() {
		Application app = RuntimeEnvironment.getApplication();
		MusicService servizio = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), servizio.onBind(null));
		// Every data source is treated as a 1000 ms clip with no preparation delay, so
		// MediaPlayer.create succeeds and playback starts.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return servizio;
	}

	static void avviaServizio(MusicService servizio) {
		// Uses the most recent recorded startService intent; if none was started, the service
		// receives null, which onStartCommand never reads.
		servizio.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
	}

	static void aspetta(BooleanSupplier condizione) throws InterruptedException {
		// Polls at most 300 times, 10 ms apart, idling the looper each time, so about 3 s; on
		// timeout it returns silently and leaves the check to the caller.
		for (int i = 0; i < 300 && !condizione.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
