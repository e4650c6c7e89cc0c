/*
 * Main settings screen for the hourly chime. It loads the stored settings into its controls, and
 * each control writes back to the same preference file that AutoStart and CallAlarm read, so the
 * key strings must stay identical across those classes. The start and stop buttons start or stop
 * mService1 and update the status label, and isWorked fills that label at launch by scanning the
 * running services. The test button plays the eight o'clock clip at the slider's volume and hands
 * cleanup to a background thread. Two further buttons open SetTimeActivity.
 */
package com.velritia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class AlarmColok extends Activity implements View.OnClickListener {
	/**
	 * Preference file name and keys. The same literals appear in CallAlarm and AutoStart, and a
	 * mismatch would make those classes read defaults instead of what this screen saved.
	 */
	public static final String SETTING_INFOS = "SETTING_Infos";
	public static final String MinTimekeeping = "MinTimekeeping";
	public static final String MaxTimekeeping = "MaxTimekeeping";
	public static final String RingDay = "RingDay";
	public static final String RingVolme = "RingVolme";
	public static final String AutoStart = "AutoStart";

	TextView twAppAutoStart;
	TextView twAppService;
	Button mbtnStartService;
	Button mbtnStopService;
	Button mbtnAutoStart;
	Button mbtnTest;
	CheckBox CheckBoxAralmMp3;

	SeekBar seekBar;

	// 媒体播放
	MediaPlayer mediaPlayer1 = new MediaPlayer();
	// 调节音量
	public AudioManager audioMa;
	/**
	 * Holds the music-stream volume taken just before a test chime, which the cleanup thread puts
	 * back once playback ends.
	 */
	public static int savedVolume;
	// 时间
	Calendar c = Calendar.getInstance();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		twAppService = findViewById(R.id.twAppService);
		twAppAutoStart = findViewById(R.id.twAppAutoAtart);
		mbtnStartService = findViewById(R.id.btnStartService);
		mbtnStopService = findViewById(R.id.btnStopService);
		mbtnAutoStart = findViewById(R.id.btnAutoStart);
		mbtnTest = findViewById(R.id.btnTest);
		
		findViewById(R.id.settime).setOnClickListener(this);
		findViewById(R.id.setRepeat).setOnClickListener(this);

		CheckBoxAralmMp3 = findViewById(R.id.CheckBoxAralmMp3);
		// This local shadows the seekBar field, which stays null; the listeners below capture
		// this local instead.
		final SeekBar seekBar = findViewById(R.id.SeekBar01);

		// 初始化控件值
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
		// These are the defaults when nothing is stored yet: autostart and custom clips off, and
		// volume 15, which is where the slider starts on a first launch.
		String mAutoStart = settings.getString(AutoStart, "off");
		String pAralmMp3 = settings.getString("AralmMp3", "off");
		int mRingVolme = settings.getInt(RingVolme, 15);

		// Set before the change listener is attached further down, so restoring the stored value
		// does not write it back.
		seekBar.setProgress(mRingVolme);

		// Also set before its listener is attached, so launch neither shows the file-location
		// toast nor rewrites the flag.
		if (pAralmMp3.equalsIgnoreCase("on"))
			CheckBoxAralmMp3.setChecked(true);
		else
			CheckBoxAralmMp3.setChecked(false);

		if (isWorked()) {
			twAppService.setText("正在运行");
		} else {
			twAppService.setText("没有运行");
		}

		// A stored value other than on or off matches neither branch and leaves the button with
		// its layout text, while the label below shows the raw value.
		if (mAutoStart.equalsIgnoreCase("off")) {
			mbtnAutoStart.setText("开启开机启动");
		} else if (mAutoStart.equalsIgnoreCase("on")) {
			mbtnAutoStart.setText("关闭开机启动");
		}

		twAppAutoStart.setText(mAutoStart);

		// 启用后台服务
		mbtnStartService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AlarmColok.this, mService1.class);
				AlarmColok.this.startService(i);
				Toast.makeText(AlarmColok.this, "开启整点报时成功，\"_\"",
						Toast.LENGTH_SHORT).show();
				twAppService.setText("正在运行");
			}
		});
		// 关闭后台服务
		mbtnStopService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AlarmColok.this, mService1.class);
				AlarmColok.this.stopService(i);
				Toast.makeText(AlarmColok.this, "整点报时已解除，\"_\"",
						Toast.LENGTH_SHORT).show();
				twAppService.setText("没有运行");
			}
		});
		// 测试报时
		mbtnTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both branches play the eight o'clock clip: the custom file 8.mp3 when the box is
				// ticked and the file exists, otherwise the bundled m_8.
				String path1 = "/sdcard/AlarmClock/8.mp3";
				File f = new File(path1);
				boolean fileExists = f.exists();
				System.out.println(fileExists);

				// 如果检测到sdcard中有新的报时文件，则用新报时，否则还是用自带的。
				if (CheckBoxAralmMp3.isChecked() && fileExists) {
					try {
						// A fresh player takes the file, since a used one cannot take a new data
						// source.
						mediaPlayer1 = new MediaPlayer();
						mediaPlayer1.setDataSource(path1);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					mediaPlayer1 = MediaPlayer.create(AlarmColok.this,
							R.raw.m_8);
				}

				try {
					// Only the file branch needs this call. A player from create is already
					// prepared, so prepare throws IllegalStateException for it, and the catch lets
					// start still run.
					mediaPlayer1.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				audioMa = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 初始化AudioManager对像
				savedVolume = audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);// STREAM_MUSIC指的是媒体声音音量
				// Slider progress is used directly as the stream volume index, and flag 0 changes
				// the volume without showing the system volume panel.
				audioMa.setStreamVolume(AudioManager.STREAM_MUSIC,
						seekBar.getProgress(), 0);// 调整媒体音量
				mediaPlayer1.start();// 开始报时
				// Busy-waits on a separate thread until this click's playback stops, then releases
				// its player and restores the saved volume without blocking the UI thread.
				final MediaPlayer player = mediaPlayer1;
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (player.isPlaying()) {
						}
						player.release();
						audioMa.setStreamVolume(AudioManager.STREAM_MUSIC,
								savedVolume, 0);
					}
				}).start();
			}
		});
		// 开机启动
		mbtnAutoStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(
						SETTING_INFOS, MODE_PRIVATE);
				// Compared by content, so any text other than this one turns the switch off.
				if ("开启开机启动".equals(mbtnAutoStart.getText().toString())) {
					// commit writes synchronously, so the value AutoStart reads at the next boot
					// is stored before the labels change.
					settings.edit().putString(AutoStart, "on").commit();
					mbtnAutoStart.setText("关闭开机启动");
					twAppAutoStart.setText("on");
				} else {
					settings.edit().putString(AutoStart, "off").commit();
					mbtnAutoStart.setText("开启开机启动");
					twAppAutoStart.setText("off");
				}
			}
		});
		// 使用自定义音乐
		CheckBoxAralmMp3.setOnCheckedChangeListener(mCheckBoxAralmMp3Changed);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				SharedPreferences settings = getSharedPreferences(
						SETTING_INFOS, MODE_PRIVATE);
				// Every step of the slider is saved at once, so CallAlarm's next chime uses the
				// last position even if this screen never closes normally.
				settings.edit().putInt(RingVolme, progress).commit();
			}
		});

	}

	private CompoundButton.OnCheckedChangeListener mCheckBoxAralmMp3Changed = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String strCheckBoxAralmMp3;

			if (CheckBoxAralmMp3.isChecked()) {
				strCheckBoxAralmMp3 = "on";
				Toast
						.makeText(
								AlarmColok.this,
								"请把报时文件丢到/sdcard/AlarmClock/文件夹下，文件名为0.mp3,1.mp3,...,23.mp3",
								Toast.LENGTH_LONG).show();
			} else {
				strCheckBoxAralmMp3 = "off";
			}

			SharedPreferences settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
			// CallAlarm reads this flag and uses /sdcard/AlarmClock/<hour>.mp3 only when it is on
			// and the file exists.
			settings.edit().putString("AralmMp3", strCheckBoxAralmMp3)
					.commit();

		}
	};

	public boolean isWorked() {
		ActivityManager myManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 30 running services and compares each class name with mService1's, so a
		// match beyond those 30 is reported as not running.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(
					mService1.class.getName())) {
				return true;
			}
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settime:
			//设置时间
			startActivity(new Intent(this, SetTimeActivity.class).putExtra("settings", "setTime"));
			break;
		case R.id.setRepeat:
			//设置重复日期
			startActivity(new Intent(this, SetTimeActivity.class).putExtra("settings", "setRepeat"));
			break;

		default:
			break;
		}
	}
}
