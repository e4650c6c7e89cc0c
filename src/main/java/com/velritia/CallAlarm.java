/*
 * Receiver that chimes on the hour. On each broadcast it reads the schedule, volume and
 * custom-clip flag from the preference file AlarmColok writes, and it goes on only when the minute
 * is 0 and both the hour and the weekday appear in the stored lists. It then shows a toast naming
 * the hour, picks either the bundled clip for that hour or a matching file under
 * /sdcard/AlarmClock, raises the music stream to the stored volume and starts playback. A
 * background thread waits for the end, releases the player and restores the earlier volume.
 */
package com.velritia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CallAlarm extends BroadcastReceiver {
	/**
	 * Same file name and keys as AlarmColok, so both classes read and write one set of settings.
	 */
	public static final String SETTING_INFOS = "SETTING_Infos";
	public static final String MinTimekeeping = "MinTimekeeping";
	public static final String MaxTimekeeping = "MaxTimekeeping";
	public static final String RingDay = "RingDay";
	public static final String RingVolme = "RingVolme";

	// 当前时间
	Calendar c = Calendar.getInstance();
	// 报时音频
	private MediaPlayer mediaPlayer1;
	// 调节音量
	public AudioManager audioMa;
	public static int savedVolume;

	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTING_INFOS, Context.MODE_PRIVATE);
		// Days are stored as digits 0-6, 0 for Sunday, as SetTimeActivity saves them, and matched
		// by substring; see the weekday calculation below.
		String mRingDays = settings.getString(RingDay, "0,1,2,3,4,5,6");
		// Hours are matched by substring against this comma list. With the default list, hour 5
		// becomes 05 and matches; without the padding, hour 1 would match inside any list
		// containing 10 or 21.
		String alarmHour = settings.getString("alarmHour",
				"01,02,03,04,05,06,07");
		String pAralmMp3 = settings.getString("AralmMp3", "off");
		boolean isAralmMp3 = false;// 如果没设置开关报时，默认使用自带mp3
		if (pAralmMp3.equalsIgnoreCase("on"))
			isAralmMp3 = true;

		int mRingVolme = settings.getInt(RingVolme, 15);

		audioMa = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Refreshes the time on each receipt, because the field initializer only captured the
		// moment this receiver was built.
		c = Calendar.getInstance();// 获取当前日期
		// 取时间字符串中的时间
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		// 取时间字符串中的分钟
		int mMinute = c.get(Calendar.MINUTE);
		// 取时间字符串中的星期几
		int mWeekday = (c.get(Calendar.DAY_OF_WEEK)) - 1;

		String strmHour;
		if (mHour < 10)
			strmHour = "0" + mHour;
		else
			strmHour = String.valueOf(mHour);

		// 判断是否符合调用条件(0分钟,整点时间,星期)
		if (mMinute == 0 && alarmHour.contains(strmHour)
				&& mRingDays.contains(String.valueOf(mWeekday))) {

			// Hours 13 to 23 are shown on a 12-hour clock, so 15 appears as 3 in the afternoon and
			// 19 as 7 in the evening. Hours 1 to 5 and 6 to 11 get separate morning labels.
			if (mHour == 0)
				Toast.makeText(context, "整点报时：现在时刻午夜0点整。", Toast.LENGTH_LONG)
						.show();
			else if (mHour > 0 && mHour <= 5)
				Toast.makeText(context,
						"整点报时：现在时刻凌晨" + String.valueOf(mHour) + "整。",
						Toast.LENGTH_LONG).show();
			else if (mHour > 5 && mHour < 12)
				Toast.makeText(context,
						"整点报时：现在时刻上午" + String.valueOf(mHour) + "整。",
						Toast.LENGTH_LONG).show();
			else if (mHour == 12)
				Toast.makeText(context, "整点报时：现在时刻中午12点整。",
						Toast.LENGTH_LONG).show();
			else if (mHour > 12 && mHour <= 18)
				Toast.makeText(context,
						"整点报时：现在时刻下午" + String.valueOf(mHour - 12) + "整。",
						Toast.LENGTH_LONG).show();
			else if (mHour > 18 && mHour <= 23)
				Toast.makeText(context,
						"整点报时：现在时刻晚上" + String.valueOf(mHour - 12) + "整。",
						Toast.LENGTH_LONG).show();

			// 选择播放时间
			switch (mHour) {
			// HOUR_OF_DAY ranges from 0 to 23, so one case always picks the bundled clip, which
			// create returns already prepared.
			case 0:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_0);
				break;
			case 1:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_1);
				break;
			case 2:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_2);
				break;
			case 3:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_3);
				break;
			case 4:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_4);
				break;
			case 5:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_5);
				break;
			case 6:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_6);
				break;
			case 7:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_7);
				break;
			case 8:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_8);
				break;
			case 9:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_9);
				break;
			case 10:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_10);
				break;
			case 11:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_11);
				break;
			case 12:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_12);
				break;
			case 13:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_13);
				break;
			case 14:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_14);
				break;
			case 15:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_15);
				break;
			case 16:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_16);
				break;
			case 17:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_17);
				break;
			case 18:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_18);
				break;
			case 19:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_19);
				break;
			case 20:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_20);
				break;
			case 21:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_21);
				break;
			case 22:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_22);
				break;
			case 23:
				mediaPlayer1 = MediaPlayer.create(context, R.raw.m_23);
				break;

			}

			// 打开文件
			String path1 = "/sdcard/AlarmClock/" + mHour + ".mp3";
			// The file name uses the unpadded hour, for example 7.mp3 at 07:00 and 23.mp3 at
			// 23:00.
			File f = new File(path1);
			boolean fileExists = f.exists();

			// 如果检测到sdcard中有新的报时文件，则用新报时，否则还是用自带的。
			if (fileExists && isAralmMp3) {
				try {
					// A fresh player is needed because the one from create is already prepared and
					// cannot take a new data source; the one from create is released first.
					mediaPlayer1.release();
					mediaPlayer1 = new MediaPlayer();
					mediaPlayer1.setDataSource(path1);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// Shows the two conditions as text, for example true,false when the file exists but
			// the custom flag is off and the bundled clip plays.
			Toast.makeText(context, fileExists + "," + isAralmMp3,
					Toast.LENGTH_SHORT).show();
			try {
				// The bundled clip is already prepared, so this call matters only for the file
				// path, and the IllegalStateException it raises otherwise is caught.
				mediaPlayer1.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This field is static, so it holds the volume from the most recent chime, and the
			// thread below writes it back.
			savedVolume = audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);// STREAM_MUSIC指的是媒体声音音量
			audioMa.setStreamVolume(AudioManager.STREAM_MUSIC, mRingVolme,
					0);// 调整媒体音量
			mediaPlayer1.start();// 开始报时
			// A busy loop on a background thread; the receiver returns immediately, so the player
			// is released and the volume restored only after the chime finishes.
			new Thread(new Runnable() {// 播放结束后恢复音量
						public void run() {
							// Reads the mediaPlayer1 field, which this receiver instance does not
							// reassign after start, so it is the player just started.
							while (mediaPlayer1.isPlaying()) {
							}
							mediaPlayer1.release();
							audioMa.setStreamVolume(AudioManager.STREAM_MUSIC,
									savedVolume, 0);
						}
					}).start();
		}
	}
}
