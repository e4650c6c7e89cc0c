/*
 * Shows a multiple-choice list of either the 24 hours or the seven weekdays, picked by the
 * "settings" intent extra, and saves the checked rows into the SETTING_Infos shared preferences.
 * onCreate builds the list for the chosen mode, onStart re-checks rows from the saved string, and
 * every click rewrites the whole saved string from the current checks. Hours are stored as their
 * two-digit labels and days as their indexes, each followed by a comma.
 */
package com.velritia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SetTimeActivity extends Activity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	ListView listView;
	public static final String SETTING_INFOS="SETTING_Infos";
	public static final String RingDay="RingDay";
	/**
	 * Mode read in onCreate; any value other than "setTime" or "setRepeat" leaves the list without
	 * an adapter.
	 */
	String settings="";
	/**
	 * Each index equals its hour, so a checked position maps straight to its label.
	 */
	public static final String[] times = new String[] { "00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17",
		"18","19","20","21","22","23" };
	/**
	 * Index 0 is Sunday; days are saved by position number, not by these labels.
	 */
	public static final String[] repeat = new String[] { "星期天", "星期一","星期二","星期三","星期四","星期五",
			"星期六" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getIntent().getStringExtra("settings");
		listView = new ListView(this);
		if ("setTime".equals(settings)) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice, times);
			listView.setAdapter(adapter);
			setTitle("设置报时时段");
		}
		if ("setRepeat".equals(settings)) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice, repeat);
			listView.setAdapter(adapter);
			setTitle("设置一周那几天报时");
		}
		// Multiple choice mode is what makes the list track checks for getCheckedItemPositions.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SparseBooleanArray array = listView.getCheckedItemPositions();
		if ("setTime".equals(settings)) {
			StringBuilder str = new StringBuilder();
			for (int i = 0; i < array.size(); i++) {
				// Entries can be false once a row is unchecked, so only true ones are written;
				// checking hours 7 and 13 saves "07,13,".
				if (array.valueAt(i))
					str.append(times[array.keyAt(i)] + ",");
			}
			System.out.println(str);
			SharedPreferences sPref = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
			sPref.edit().putString("alarmHour", str.toString()).commit();
		}
		if ("setRepeat".equals(settings)) {
			StringBuilder str = new StringBuilder();
			for (int i = 0; i < array.size(); i++) {
				// Days are saved by index, so Sunday and Wednesday give "0,3,".
				if (array.valueAt(i))
					str.append(array.keyAt(i) + ",");
			}
			System.out.println(str);
			SharedPreferences sPref = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
			sPref.edit().putString(RingDay, str.toString()).commit();
		}
	}

	@Override
	protected void onStart() {
		// Both keys default to empty, so on first use every row starts unchecked.
		SharedPreferences sPref = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		String alarmHour = sPref.getString("alarmHour", "");
		String mRingDays = sPref.getString(RingDay, "");
		if ("setTime".equals(settings)) {
			for (int i = 0; i < times.length; i++) {
				String str = "";
				if (i < 10) {
					str = "0" + i;
				} else {
					str = i + "";
				}
				// The hour is rebuilt as its two-digit label and looked up as a substring of the
				// saved string, so "07,13," checks rows 7 and 13.
				if (alarmHour.contains(str)) {
					listView.setItemChecked(i, true);
				} else {
					listView.setItemChecked(i, false);
				}
			}
		}
		if ("setRepeat".equals(settings)) {
			for (int i = 0; i < repeat.length; i++) {
				// Each day index is looked up as a substring of the saved day list.
				if (mRingDays.contains(i+"")) {
					listView.setItemChecked(i, true);
				} else {
					listView.setItemChecked(i, false);
				}
			}
		}
		
		
		super.onStart();
	}
}
