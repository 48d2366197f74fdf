/*
 * Plays short sound effects from two SoundPools, with all state held in static fields. initSounds
 * must run first: it creates a six-stream pool whose samples are loaded on demand and keyed by
 * resource id or by file-name hash, plus a three-stream pool preloaded with two prompts. playSound
 * plays at once if a sample is loaded; otherwise it starts the load and plays from a load-complete
 * listener chained to the earlier ones. stopSound stops the latest stream of a key, and cleanup
 * releases the main pool and its map.
 */
package com.syrafen.renzhika.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.syrafen.renzhika.R;

import java.util.HashMap;

public class SoundManager {
	private static SoundManager _instance;
	private static SoundPool mSoundPool;
	/**
	 * Maps a key (resource id, caller index or file-name hash) to the sample id returned by
	 * SoundPool.load.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager  mAudioManager;
	private static Context mContext;
	private static SoundPool basicSoundPool;
	private static HashMap<Integer, Integer> basicSoundPoolMap;
	// Stream id of the latest play of each index, for stopSound.
	private static HashMap<Integer, Integer> mStreamMap;
	// The pool holds one load listener; the newest hands loads of other samples to the one before.
	private static OnLoadCompleteListener mLoadListener;
	private SoundManager() {

	}

	public static synchronized SoundManager getInstance() {

		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}

	/**
	 * May be called again: old pools are released and the listener chain is emptied, because a new
	 * pool starts with no listener.
	 */
	public static void initSounds(Context theContext) { 
		mContext = theContext;
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		if (basicSoundPool != null) {
			basicSoundPool.release();
		}
		mLoadListener = null;
		mSoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>(); 
        mStreamMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 

        basicSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC,  0);
        basicSoundPoolMap = new HashMap<Integer, Integer>();
        basicSoundPoolMap.put(R.raw.diandiankanba, basicSoundPool.load(mContext, R.raw.diandiankanba, 1));
        basicSoundPoolMap.put(R.raw.xuekapianba, basicSoundPool.load(mContext, R.raw.xuekapianba, 1));
	} 

	/**
	 * Loads SoundID under a caller-chosen key and overwrites any earlier entry; playSound and
	 * stopSound find it only when given that same key.
	 */
	public static void addSound(int Index,int SoundID)
	{
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
	public static void addSound(int soundID)
	{
		// Skips resources already in the map, so repeated calls do not load the same sample twice.
		if(!mSoundPoolMap.containsKey(soundID))
		{
			 mSoundPoolMap.put(soundID, mSoundPool.load(mContext, soundID, 1));
		}
	}

    /**
     * Loads eight effects into the main pool keyed by resource id, so later playSound calls play
     * them at once; calling it again loads them again under new sample ids.
     */
    public static void loadBasicSounds() {
        mSoundPoolMap.put(R.raw.right_click_sound, mSoundPool.load(mContext, R.raw.right_click_sound, 1));
        mSoundPoolMap.put(R.raw.right_click_sound1, mSoundPool.load(mContext, R.raw.right_click_sound1, 1));
        mSoundPoolMap.put(R.raw.right_click_sound2, mSoundPool.load(mContext, R.raw.right_click_sound2, 1));
        mSoundPoolMap.put(R.raw.right_click_sound3, mSoundPool.load(mContext, R.raw.right_click_sound3, 1));
        mSoundPoolMap.put(R.raw.right_click_sound4, mSoundPool.load(mContext, R.raw.right_click_sound4, 1));
        mSoundPoolMap.put(R.raw.adding_star_sound, mSoundPool.load(mContext, R.raw.adding_star_sound, 1));
        mSoundPoolMap.put(R.raw.switch_game_mode_sound, mSoundPool.load(mContext, R.raw.switch_game_mode_sound, 1));
        mSoundPoolMap.put(R.raw.wrong_select_sound, mSoundPool.load(mContext, R.raw.wrong_select_sound, 1));
    }

    public static void playSound(final int resID, final float speed) {
    	if (mAudioManager == null) {
    		  mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	}
    	// Returns silently after cleanup, which nulls the pool and the map.
    	if (mAudioManager == null || mSoundPool == null || mSoundPoolMap == null) {
    		return;
    	}
        float streamVolume1 = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
        // Ratio of the current music volume to its maximum, e.g. 10 of 15 gives about 0.67 for
        // both channels.
        final float streamVolume = streamVolume1 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if(!mSoundPoolMap.containsKey(resID))
        {
        	// The sample id is stored before loading finishes, so a repeat call in that window
        	// takes the else branch and asks the pool to play a sample that is still loading.
        	mSoundPoolMap.put(resID, mSoundPool.load(mContext, resID, 1));
        	// play the sample once it has finished loading
        	final OnLoadCompleteListener before = mLoadListener;
        	mSoundPool.setOnLoadCompleteListener(mLoadListener = new OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int rid, int status) {
					 // Forwards completions of other samples down the chain, e.g. sound A is
					 // requested, then B before A loads: B's listener gets A's completion, sees
					 // that the id differs and hands it to A's listener, which plays A.
					 if (before != null && mSoundPoolMap.get(resID) != rid) {
						 before.onLoadComplete(soundPool, rid, status);
					 }
					 if (status == 0) {
		                	// The pool holds one listener, so each new load replaces it; comparing
		                	// the sample id makes sure only the sample just requested is played by
		                	// this callback, and loads of earlier requests go on to the listener before.
		                	if(mSoundPoolMap.get(resID) == rid)
		                	{
		                		mStreamMap.put(resID, mSoundPool.play(rid, streamVolume, streamVolume, 1, 0, speed));
		                	}
		                }
				}
			});
        }
        else
        {
        	 mStreamMap.put(resID, mSoundPool.play(mSoundPoolMap.get(resID), streamVolume, streamVolume, 1, 0, speed));
        }
    }
	/**
	 * Works like the resource-id version but loads from a file path, keyed by the path's hashCode,
	 * so two paths with equal hashes share one entry. There is no null guard, so initSounds must
	 * have run.
	 */
	public static void playSound(final String soundFileName, final float speed) {
		 float streamVolume1 = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        final float streamVolume = streamVolume1 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        if(!mSoundPoolMap.containsKey(soundFileName.hashCode()))
	        {

	        	mSoundPoolMap.put(soundFileName.hashCode(), mSoundPool.load(soundFileName, 1));
	        	final OnLoadCompleteListener before = mLoadListener;
	        	mSoundPool.setOnLoadCompleteListener(mLoadListener = new OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int rid, int status) {
						if (before != null && mSoundPoolMap.get(soundFileName.hashCode()) != rid) {
							before.onLoadComplete(soundPool, rid, status);
						}
	                	if (status == 0) {
	                		if(mSoundPoolMap.get(soundFileName.hashCode()) == rid)
	                		{
	                    		mStreamMap.put(soundFileName.hashCode(), mSoundPool.play(rid, streamVolume, streamVolume, 1, 0, speed));
	                    	}
	                	}
					}
				});
	        }
	        else
	        {
	        	mStreamMap.put(soundFileName.hashCode(), mSoundPool.play(mSoundPoolMap.get(soundFileName.hashCode()), streamVolume, streamVolume, 1, 0, speed));
	        }
	}
    public static void playBasicSound(int resID, float speed) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // resID must be one of the two resources that initSounds preloads, since no others are in
        // basicSoundPoolMap.
        basicSoundPool.play(basicSoundPoolMap.get(resID), streamVolume, streamVolume, 1, 0, speed);
    }

	public static void stopSound(int index)
	{
		// stop() is given the stream id that the index's latest play returned.
		if(mSoundPool!=null && mStreamMap.containsKey(index))
		{
			mSoundPool.stop(mStreamMap.get(index));
		}

	} 

	/**
	 * Releases only the main pool and its map; the basic pool and the stream map stay until
	 * initSounds replaces them, and initSounds must run before addSound is used again.
	 */
	public static void cleanup() {
		if(mSoundPool != null)
		{
		   mSoundPool.release();
		   mSoundPool = null;
		}
		if (mSoundPoolMap != null) {
			mSoundPoolMap.clear();
			mSoundPoolMap = null;
		}
		if (mAudioManager != null) {
		   // Unloads the AudioManager's system sound effects; the AudioManager reference itself is
		   // kept for later playSound calls.
		   mAudioManager.unloadSoundEffects();
		}
		_instance = null;
	}

}
