package com.velritia;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app's launcher activity in Robolectric, as Android would from the
 * manifest's launch intent, and prints the screen. -Dtap=btnAutoStart,... clicks those views in
 * turn and prints the screen after each. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.velritia");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		print(activity);
		for (String name : System.getProperty("tap", "").split(",")) {
			if (name.isEmpty())
				continue;
			int id = activity.getResources().getIdentifier(name, "id", "com.velritia");
			activity.findViewById(id).performClick();
			System.out.println("-- tapped " + name + ", toast: " + ShadowToast.getTextOfLatestToast());
			print(activity);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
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
