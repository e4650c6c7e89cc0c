package com.velritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Test help: the host's chimes last 300 ms, and the last media player made is kept. */
final class Chime {
	static MediaPlayer last;

	static void setUp() {
		last = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> last = player);
	}

	/** Plays the chime to its end, then gives the app's own thread time to put the volume back. */
	static void finish(AudioManager audio, int volumeBefore) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < 100
				&& audio.getStreamVolume(AudioManager.STREAM_MUSIC) != volumeBefore; i++)
			Thread.sleep(20);
	}

	/**
	 * Checks that the last player plays the chime at the volume, then that the player is released
	 * and the old volume comes back.
	 */
	static void assertPlayed(int chime, AudioManager audio, int volume, int volumeBefore)
			throws InterruptedException {
		assertEquals(chime, shadowOf(last).getSourceResId());
		assertTrue(last.isPlaying());
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		finish(audio, volumeBefore);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
		assertEquals(volumeBefore, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
