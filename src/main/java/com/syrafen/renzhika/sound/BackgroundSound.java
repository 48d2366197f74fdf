/*
 * Plays a looping background track on an AsyncTask worker thread, at half the current music-stream
 * volume ratio. The player is created in doInBackground and is stopped and released either when
 * the task is cancelled or when stopPlay is called. Both paths null the field, so whichever runs
 * second finds null and skips the release.
 */
package com.syrafen.renzhika.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.syrafen.renzhika.R;

public class BackgroundSound extends AsyncTask<Void, Void, Void> {
	public Activity act;

	public BackgroundSound(Activity act) {
		this.act = act;
	}

	private MediaPlayer player;

	@Override protected Void doInBackground(Void... params) {
		player = MediaPlayer.create(act, R.raw.bg_sound);
		if (player != null) {
			player.setLooping(true);
			AudioManager mAudioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Turns the stream level into a 0..1 ratio for MediaPlayer.setVolume, e.g. level 6 of
			// max 15 gives 0.4, and the next line then sets 0.2 on each channel.
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			player.setVolume(streamVolume / 2, streamVolume / 2);
			player.start();
		}
		return null;
	}

	@Override protected void onCancelled() {
		super.onCancelled();
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void stopPlay() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

}
