/*
 * Manual runner rather than an assertion test: it prints the launcher screen, then clicks each
 * view id named in the tap property in turn. After each click it waits for posted work and prints
 * the toast, any activity opened and the screen again.
 */
package com.velritia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start: launches the app's launcher activity in Robolectric, as Android would from the
 * manifest's launch intent, and prints the screen. -Dtap=btnAutoStart,... clicks those views in
 * turn and prints the screen after each. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Chime.setUp();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.velritia");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		print(activity);
		// An absent property gives "", and splitting it yields one empty name, which is skipped,
		// as are empty items from stray commas.
		for (String name : System.getProperty("tap", "").split(",")) {
			if (name.isEmpty())
				continue;
			// Resolves a view id name such as btnAutoStart to its resource id in the app package.
			int id = activity.getResources().getIdentifier(name, "id", "com.velritia");
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			// Idling the main looper for a second lets a 300 ms chime finish. The short sleep then
			// gives the app's other threads time, such as putting the volume back, before
			// printing.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
			System.out.println("-- tapped " + name + ", toast: " + ShadowToast.getTextOfLatestToast());
			// Null when the tap opened no activity; reading it also takes it off the queue, so
			// later taps report only their own.
			Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
			if (opened != null)
				System.out.println("-- opened " + opened.getComponent().getShortClassName() + " "
						+ opened.getExtras());
			print(activity);
		}
	}

	private static void print(Activity activity) {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		System.out.println("== " + activity.getTitle() + " == (music volume "
				+ audio.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Groups are walked depth-first in child order. CheckBox is tested before TextView because
		// it is a TextView subclass, and buttons print through the TextView branch under their
		// class name.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof CheckBox) {
			System.out.println("[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] "
					+ ((CheckBox) view).getText());
		} else if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof SeekBar) {
			System.out.println("SeekBar: " + ((SeekBar) view).getProgress() + "/"
					+ ((SeekBar) view).getMax());
		}
	}
}
