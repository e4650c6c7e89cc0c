/*
 * Calls the hourly alarm receiver directly, with the JVM default zone shifted so the local time
 * lands on a chosen weekday and hour. It then checks the spoken-time toast, the chime played and
 * the music volume. Stored hours, days and ring volume decide whether it fires, and the default
 * zone is put back after each test.
 */
package com.velritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CallAlarmTest {
	/**
	 * Every hour as two digits, each followed by a comma, the form the stored hour list takes.
	 */
	private static final String ALL_HOURS = "00,01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private AudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 3 is the baseline each test expects to see restored after a chime, or left
		// alone when nothing rings.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Chime.setUp();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default zone so that the local time is now hour:minute on the weekday, 0 for Sunday. */
	private static void clockAt(int day, int hour, int minute) throws InterruptedException {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Near the end of a minute, a 6-second wait moves into the next one, so the minute cannot
		// roll over between computing the offset and the receiver reading the clock.
		if (utc.get(Calendar.SECOND) >= 55) {
			Thread.sleep(6000);
			utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		}
		int week = 7 * 1440;
		// Minutes since Sunday 00:00 UTC; DAY_OF_WEEK counts Sunday as 1. Example: Monday 10:20
		// UTC gives 1440 + 620 = 2060, and for Wednesday 13:00 (5100) the offset is (5100 - 2060 +
		// 10080) % 10080 = 3040 minutes; Monday 10:20 plus 50 h 40 min is Wednesday 13:00.
		int now = (utc.get(Calendar.DAY_OF_WEEK) - 1) * 1440 + utc.get(Calendar.HOUR_OF_DAY) * 60
				+ utc.get(Calendar.MINUTE);
		int offset = ((day * 1440 + hour * 60 + minute) - now + week) % week;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "chime"));
	}

	private void store(String hours, String days) {
		SharedPreferences.Editor edit = app.getSharedPreferences(CallAlarm.SETTING_INFOS, Context.MODE_PRIVATE).edit();
		edit.putString("alarmHour", hours).putString(CallAlarm.RingDay, days)
				.putInt(CallAlarm.RingVolme, 12).commit();
	}

	private void ring() throws InterruptedException {
		new CallAlarm().onReceive(app, new Intent(app, CallAlarm.class));
	}

	@Test
	public void listedHourAndDayToastsAndPlaysThatHoursChimeAtStoredVolume() throws Exception {
		clockAt(3, 13, 0);
		store("07,13,", "3,");

		ring();

		assertTrue(ShadowToast.showedToast("整点报时：现在时刻下午1整。"));
		Chime.assertPlayed(R.raw.m_13, audio, 12, 3);
	}

	@Test
	public void sundayChimesWithTheDefaultDays() throws Exception {
		clockAt(0, 9, 0);
		// A null day list removes the key, so the receiver uses its default days, which this test
		// expects to include Sunday.
		store(ALL_HOURS, null);

		ring();

		assertTrue(ShadowToast.showedToast("整点报时：现在时刻上午9整。"));
		Chime.finish(audio, 3);
	}

	@Test
	public void timeWordsFollowThePartOfTheDay() throws Exception {
		String[] expected = { "0午夜0点", "5凌晨5", "6上午6", "11上午11", "12中午12点", "18下午6", "19晚上7",
				"23晚上11" };
		for (String e : expected) {
			// Leading digits give the hour: "11上午11" yields 11, and stripping those digits leaves
			// the words expected in the toast.
			int hour = Integer.parseInt(e.replaceAll("\\D.*", ""));
			clockAt(2, hour, 0);
			store(ALL_HOURS, "2,");
			ring();
			Chime.finish(audio, 3);
			assertTrue(e, ShadowToast.showedToast("整点报时：现在时刻" + e.replaceAll("^\\d+", "") + "整。"));
		}
	}

	@Test
	public void nothingHappensOffTheHourOrOnAnUnlistedHourOrDay() throws Exception {
		store(ALL_HOURS, "0,1,2,3,4,5,6,");
		// Three misses in turn: 9:30 is off the hour, then 09 is absent from the hours, then
		// weekday 4 is absent from the days; the last ring keeps the 9:00 clock.
		clockAt(4, 9, 30);
		ring();

		clockAt(4, 9, 0);
		store("08,10,", "0,1,2,3,4,5,6,");
		ring();

		store(ALL_HOURS, "0,1,2,3,5,6,");
		ring();

		assertNull(ShadowToast.getLatestToast());
		assertNull(Chime.last);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
