/*
 * Starts mService1 through a fresh Robolectric controller and checks the alarm it sets. There must
 * be one repeating RTC wakeup each hour, aimed at the CallAlarm receiver and first firing at the
 * next full local hour, and it must be gone once the service is destroyed.
 */
package com.velritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class mService1Test {
	@Test
	public void startSetsAnHourlyAlarmAtTheNextFullHourAndDestroyCancelsIt() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		// Taken before the start so the trigger can be bounded: strictly after this instant and at
		// most one hour later.
		long before = System.currentTimeMillis();
		ServiceController<mService1> service = Robolectric.buildService(mService1.class).create()
				.startCommand(0, 1);

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		assertEquals(CallAlarm.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime <= before + 3600000);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Minute and second both zero in the default zone mean the first firing sits exactly on
		// the hour.
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));

		// Destroying the service must cancel the alarm, leaving the shadow's list empty.
		service.destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
