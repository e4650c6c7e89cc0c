/*
 * Opens the hour or weekday picker through the "settings" extra and clicks list rows. It checks
 * the string saved to preferences, then opens a new activity to see the same rows checked again
 * from that string.
 */
package com.velritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetTimeActivityTest {
	private static ListView open(String settings) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetTimeActivity.class)
				.putExtra("settings", settings);
		return Robolectric.buildActivity(SetTimeActivity.class, intent).setup().get().listView;
	}

	private static void click(ListView list, int... rows) {
		for (int row : rows)
			list.performItemClick(null, row, row);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SetTimeActivity.SETTING_INFOS, Context.MODE_PRIVATE);
	}

	@Test
	public void hoursAreSavedAsCheckedAndCheckedAgainOnReopen() {
		ListView list = open("setTime");
		assertEquals(24, list.getCount());
		// Clicking 20 twice checks it and then unchecks it, so only 7 and 13 remain, saved in
		// order as two-digit hours each followed by a comma.
		click(list, 7, 13, 20, 20);

		assertEquals("07,13,", prefs().getString("alarmHour", null));
		ListView again = open("setTime");
		assertTrue(again.isItemChecked(7));
		assertTrue(again.isItemChecked(13));
		assertFalse(again.isItemChecked(20));
		assertFalse(again.isItemChecked(0));
	}

	@Test
	public void weekdaysAreSavedByIndexAndCheckedAgainOnReopen() {
		ListView list = open("setRepeat");
		assertEquals(7, list.getCount());
		click(list, 0, 3);

		// Weekdays are saved by their row index without padding, so rows 0 and 3 give "0,3,".
		assertEquals("0,3,", prefs().getString(SetTimeActivity.RingDay, null));
		ListView again = open("setRepeat");
		assertTrue(again.isItemChecked(0));
		assertTrue(again.isItemChecked(3));
		assertFalse(again.isItemChecked(1));
	}
}
