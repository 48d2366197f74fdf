/*
 * Singleton holding three MediaPlayer objects: mPlayer1 for single clips, and mPlayer with
 * mPlayer2 for two clips played back to back, where the second starts from the first's completion
 * listener. Each player is built lazily with MediaPlayer.create on first use and is afterwards
 * reused through reset, setDataSource and prepare. stop halts whatever is playing but keeps the
 * players. clear calls stop and then releases and nulls all three, so the next play call creates
 * them again.
 */
package com.syrafen.renzhika.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class MediaPlayerImpl {
    private MediaPlayer mPlayer1 = null;
    private MediaPlayer mPlayer = null;
    private MediaPlayer mPlayer2 = null;

    private static MediaPlayerImpl instance = null;
    private MediaPlayerImpl() {

    }
    /**
     * Synchronized so that concurrent first calls cannot build two instances; later calls return
     * the same object.
     */
    public static synchronized MediaPlayerImpl getInstance() {
        if (instance == null)
        {
            instance = new MediaPlayerImpl();
        }
        return instance;
    }
    public void playAudio(Context context, Uri audioURI)
    {
        // Starting a single clip first silences both players of the back-to-back pair, so the two
        // kinds of playback do not overlap.
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.stop();
        }
        if (mPlayer2 != null && mPlayer2.isPlaying())
        {
            mPlayer2.stop();
        }
        if (mPlayer1 == null)
        {
            // MediaPlayer.create returns null when the source cannot be prepared; the field then
            // stays null and the next call tries create again.
            mPlayer1 = MediaPlayer.create(context, audioURI);
            if (mPlayer1 != null)
            {
                mPlayer1.start();
            }
        }
        else
        {
            try {
                if (mPlayer1.isPlaying())
                {
                    mPlayer1.stop();
                }
                // reset returns a used player to the idle state, which setDataSource requires;
                // prepare is synchronous, so start runs on a ready player.
                mPlayer1.reset();
                mPlayer1.setDataSource(context, audioURI);
                mPlayer1.prepare();
                mPlayer1.setLooping(false);
                mPlayer1.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays audioURI1 on mPlayer and, when it finishes, audioURI2 on mPlayer2. Unlike the
     * single-clip method, it does not stop mPlayer1.
     */
    public void playAudio(final Context context, final Uri audioURI1, final Uri audioURI2)
    {
        if (mPlayer == null)
        {
            mPlayer = MediaPlayer.create(context, audioURI1);
            if (mPlayer == null)
            {
                // On a failed create, no completion listener is installed, so the second clip is
                // not played either.
                return;
            }
            mPlayer.start();
        }
        else
        {
            try {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                }
                mPlayer.reset();
                mPlayer.setDataSource(context, audioURI1);
                mPlayer.prepare();
                mPlayer.setLooping(false);
                mPlayer.start();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The listener is set again on every call and replaces the previous one, so the context
        // and second URI it captures are always those of the latest call.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                try
                {
                    if (mPlayer2 == null)
                    {
                        mPlayer2 = MediaPlayer.create(context, audioURI2);
                        if (mPlayer2 != null)
                        {
                            mPlayer2.start();
                        }
                    }
                    else
                    {
                        // mPlayer2 is reset even while it is playing, which cuts off a second clip
                        // still left from an earlier pair.
                        mPlayer2.reset();
                        mPlayer2.setDataSource(context, audioURI2);
                        mPlayer2.prepare();
                        mPlayer2.setLooping(false);
                        mPlayer2.start();
                    }
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (SecurityException e) {
                    e.printStackTrace();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stop()
    {
        if (mPlayer != null && mPlayer.isPlaying())
        {
            // Swaps in an empty completion listener before stopping, so the first clip's listener
            // can no longer start the second clip; the next pair call installs a real one again.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaplayer) {

                }
            });
            mPlayer.stop();
        }
        if (mPlayer1 != null && mPlayer1.isPlaying())
        {
            mPlayer1.stop();
        }
        if (mPlayer2 != null && mPlayer2.isPlaying())
        {
            mPlayer2.stop();
        }
    }

    public void clear()
    {
        // Stops playback before releasing, and nulls each field so later calls recreate the
        // players instead of touching released ones.
        stop();
        if (mPlayer != null)
        {

            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayer1 != null)
        {
            mPlayer1.release();
            mPlayer1 = null;
        }
        if (mPlayer2 != null)
        {
            mPlayer2.release();
            mPlayer2 = null;
        }
    }
}
