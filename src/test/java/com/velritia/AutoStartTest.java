/*
 * Checks the boot receiver: with the autostart switch stored as "on", a boot-completed broadcast
 * starts mService1, and with "off" it starts nothing.
 */
package com.velritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
	private static Intent bootWith(String autoStart) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(AutoStart.SETTING_INFOS, Context.MODE_PRIVATE).edit()
				.putString(AutoStart.AutoStart, autoStart).commit();
		// The broadcast is delivered through the main looper, so the looper is idled before the
		// started-service queue is read; the queue yields null when nothing started.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceWhenSwitchIsOn() {
		assertEquals(mService1.class.getName(), bootWith("on").getComponent().getClassName());
	}

	@Test
	public void bootLeavesTheServiceWhenSwitchIsOff() {
		assertNull(bootWith("off"));
	}
}
