/*
 * Base activity that runs background music and Umeng session tracking for its subclasses. The
 * music setting is read from Utils on create and on resume; onResume starts a BackgroundSound task
 * when music is on and onPause stops and drops it, so music plays only while the activity is in
 * the foreground. setMusicButtonImage uses musicButton, so a subclass must assign it before
 * onResume.
 */
package com.syrafen.renzhika.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.sound.BackgroundSound;

public class ReZhiKaCustomView extends Activity {
    protected boolean isMusicOn = true;

    protected ImageButton musicButton;
    protected ImageButton feedbackButton;
    
	/* Music */
	protected BackgroundSound mBackgroundSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    isMusicOn = Utils.isMusicOn(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
        // stop the sound
        if (mBackgroundSound != null) {
    		// The field is cleared after stop and cancel so onResume creates a new task, since an
    		// AsyncTask can be executed only once.
    		mBackgroundSound.stopPlay();
    		mBackgroundSound.cancel(true);
    		mBackgroundSound = null;
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isMusicOn = Utils.isMusicOn(this);
		setMusicButtonImage();
		
		MobclickAgent.onResume(this);
		
		if (isMusicOn) {
	        mBackgroundSound = new BackgroundSound(this);
	        mBackgroundSound.execute();
		}
	}
	
	/**
	 * Flips the setting, starting a fresh task when turning on or stopping the current one when
	 * turning off, then saves the value and updates the button icon.
	 */
	protected void musicButtonUpdate() {
		isMusicOn = !isMusicOn;
		if (isMusicOn) {
            // Any running task is stopped first so two players never overlap.
            if (mBackgroundSound != null) {
        		mBackgroundSound.stopPlay();
        		mBackgroundSound.cancel(true);
        		mBackgroundSound = null;
            }
	        mBackgroundSound = new BackgroundSound(this);
	        mBackgroundSound.execute();
		} else {
	        if (mBackgroundSound != null) {
        		mBackgroundSound.stopPlay();
        		mBackgroundSound.cancel(true);
        		mBackgroundSound = null;
	        }
		}
		Utils.setMusicOn(this, isMusicOn);
		setMusicButtonImage();
	}
	
	protected void setMusicButtonImage() {
	    if (isMusicOn) {
			musicButton.setImageResource(R.drawable.ic_music_on);
	    } else {
			musicButton.setImageResource(R.drawable.ic_music_off);
	    }
	}
	
}
