/*
 * Drives the main settings screen through Robolectric and checks it against the shared preferences
 * file it reads and writes. Each test builds a fresh activity with open(), and seeds preferences
 * or system shadows first whenever the screen must show them when it is built. It then clicks
 * views and checks labels, toasts, stored values and the services or activities started. Chime
 * captures the media player for the test-button case.
 */
package com.velritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmColokTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Opens the same preferences file the activity uses, so tests can seed values before
		// open() and read back what clicks stored.
		prefs = context.getSharedPreferences(AlarmColok.SETTING_INFOS, Context.MODE_PRIVATE);
	}

	private AlarmColok open() {
		// setup() takes the activity through create, start and resume, so its views are filled
		// from preferences and service state before a test touches them.
		return Robolectric.buildActivity(AlarmColok.class).setup().get();
	}

	private static String text(AlarmColok a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithRunningServiceAndStoredSettings() {
		// Registers mService1 as a running service in the ActivityManager shadow, so the screen
		// reports it as running. Preferences are written before open() so that they are already
		// stored when the screen is built.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, mService1.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
		prefs.edit().putString(AlarmColok.AutoStart, "on").putString("AralmMp3", "on")
				.putInt(AlarmColok.RingVolme, 9).commit();

		AlarmColok a = open();

		assertEquals("正在运行", text(a, R.id.twAppService));
		assertEquals("on", text(a, R.id.twAppAutoAtart));
		assertEquals("关闭开机启动", text(a, R.id.btnAutoStart));
		assertTrue(((CheckBox) a.findViewById(R.id.CheckBoxAralmMp3)).isChecked());
		assertEquals(9, ((SeekBar) a.findViewById(R.id.SeekBar01)).getProgress());
	}

	@Test
	public void opensWithDefaultsWhenNothingRunsOrIsStored() {
		// With no service registered and no stored keys, the screen falls back to autostart "off",
		// an unchecked box and a seek bar at 15.
		AlarmColok a = open();

		assertEquals("没有运行", text(a, R.id.twAppService));
		assertEquals("off", text(a, R.id.twAppAutoAtart));
		assertEquals("开启开机启动", text(a, R.id.btnAutoStart));
		assertFalse(((CheckBox) a.findViewById(R.id.CheckBoxAralmMp3)).isChecked());
		assertEquals(15, ((SeekBar) a.findViewById(R.id.SeekBar01)).getProgress());
	}

	@Test
	public void startButtonStartsTheService() {
		AlarmColok a = open();
		// Clicking start should queue a started service for mService1 and switch the status text
		// at once, even though the ActivityManager shadow lists no running service.
		a.findViewById(R.id.btnStartService).performClick();

		assertEquals(mService1.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals("开启整点报时成功，\"_\"", ShadowToast.getTextOfLatestToast());
		assertEquals("正在运行", text(a, R.id.twAppService));
	}

	@Test
	public void stopButtonStopsTheService() {
		AlarmColok a = open();
		// Start is clicked first so the stop click has something to stop; the stop intent is read
		// from the stopped-service queue, which is separate from the started one.
		a.findViewById(R.id.btnStartService).performClick();
		a.findViewById(R.id.btnStopService).performClick();

		assertEquals(mService1.class.getName(),
				shadowOf(a).getNextStoppedService().getComponent().getClassName());
		assertEquals("整点报时已解除，\"_\"", ShadowToast.getTextOfLatestToast());
		assertEquals("没有运行", text(a, R.id.twAppService));
	}

	@Test
	public void testButtonPlaysEightOClockAtSeekBarVolumeThenRestores() throws Exception {
		Chime.setUp();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Music volume starts at 4 and the seek bar is moved to 11, so the check sees the chime
		// for hour 8 play at 11 and the volume return to 4 after it ends.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		AlarmColok a = open();
		((SeekBar) a.findViewById(R.id.SeekBar01)).setProgress(11);

		a.findViewById(R.id.btnTest).performClick();

		Chime.assertPlayed(R.raw.m_8, audio, 11, 4);
	}

	@Test
	public void autoStartButtonFlipsTheBootSwitch() {
		AlarmColok a = open();
		Button button = a.findViewById(R.id.btnAutoStart);

		// Each click flips the stored switch and both labels: off to on first, then back to off on
		// the second click.
		button.performClick();
		assertEquals("on", prefs.getString(AlarmColok.AutoStart, null));
		assertEquals("关闭开机启动", button.getText().toString());
		assertEquals("on", text(a, R.id.twAppAutoAtart));

		button.performClick();
		assertEquals("off", prefs.getString(AlarmColok.AutoStart, null));
		assertEquals("开启开机启动", button.getText().toString());
		assertEquals("off", text(a, R.id.twAppAutoAtart));
	}

	@Test
	public void customFileCheckBoxStoresItsStateAndSaysWhereFilesGo() {
		AlarmColok a = open();
		CheckBox box = a.findViewById(R.id.CheckBoxAralmMp3);

		// Checking the box shows a toast that names the folder. The toast shadow is reset before
		// unchecking, so the null check proves the second click shows no toast.
		box.performClick();
		assertEquals("on", prefs.getString("AralmMp3", null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("/sdcard/AlarmClock/"));

		ShadowToast.reset();
		box.performClick();
		assertEquals("off", prefs.getString("AralmMp3", null));
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void seekBarStoresTheVolume() {
		// Setting progress from code still fires the change listener, which stores the value under
		// RingVolme.
		AlarmColok a = open();
		((SeekBar) a.findViewById(R.id.SeekBar01)).setProgress(6);

		assertEquals(6, prefs.getInt(AlarmColok.RingVolme, -1));
	}

	@Test
	public void timeAndRepeatButtonsOpenSetTimeActivity() {
		AlarmColok a = open();

		// Started activities come off the shadow's queue in order, so each is read right after its
		// own click; both open SetTimeActivity and differ only in the "settings" extra.
		a.findViewById(R.id.settime).performClick();
		Intent time = shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.setRepeat).performClick();
		Intent repeat = shadowOf(a).getNextStartedActivity();

		assertEquals(SetTimeActivity.class.getName(), time.getComponent().getClassName());
		assertEquals("setTime", time.getStringExtra("settings"));
		assertEquals(SetTimeActivity.class.getName(), repeat.getComponent().getClassName());
		assertEquals("setRepeat", repeat.getStringExtra("settings"));
	}
}
