/*
 * An activity that pages through the cards of the book named by the category in its launch intent,
 * with a banner ad, a music toggle and sound. onCreate resolves the book and makes it current on
 * the shared CardsProvider before the pager gets its adapter, because the page count and each card
 * fragment come from that provider. Selecting a page plays that card's audio on a short-lived
 * MediaPlayer. onResume starts an intro clip through the MediaPlayerImpl singleton, plus the first
 * card's audio when present, and starts background music if the saved preference allows. onPause
 * stops both, so sound runs only while the activity is in the foreground, and the music button
 * flips the saved preference and starts or stops the background music to match.
 */
package com.syrafen.renzhika.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.CardsProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.data.IBook;
import com.syrafen.renzhika.data.ICard;
import com.syrafen.renzhika.sound.BackgroundSound;
import com.syrafen.renzhika.sound.MediaPlayerImpl;

public class StudyView extends FragmentActivity {
	
	/**
	 * Creates one fragment per card index. The count is read from the provider on every call, so
	 * it follows whichever book was last made current.
	 */
	public static  class StudyFragmentAdapter extends FragmentPagerAdapter {
		public StudyFragmentAdapter(FragmentManager fm) {			
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
            return CardStudyFragment.newInstance(position);
		}
		@Override
		public int getCount() {
			return CardsProvider.getInstance().getCardsNumber();
		}
	}

    private ViewPager mPager;
	private IBook curBook;
	/**
	 * Non-null only while background music has been started. onResume and the music button create
	 * it; onPause and the music button clear it.
	 */
	private BackgroundSound mBackgroundSound;
	/**
	 * Cached copy of the saved preference, read again in onCreate and onResume.
	 */
	private boolean isMusicOn = true;
	private StudyFragmentAdapter mAdapter;
	private AdView adView;
	protected ImageButton musicButton;
	protected ImageButton feedbackButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Prevent screen lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.study_view);
		
		String cate = getIntent().getStringExtra(Constant.CATEGORY_KEY);
		this.curBook = BooksProvider.getInstance().getBookByCaterory(this, cate);
		// When no book matches, setCurBook is skipped and the pager reads whatever state the
		// provider already has.
		if (this.curBook != null) {
			CardsProvider.getInstance().setCurBook(this.curBook);
		}
		
		musicButton = (ImageButton)findViewById(R.id.musicButton);
		musicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				musicButtonUpdate();
			}
		});
		
		// Read before the icon is set so the button matches the stored state from the start.
		isMusicOn = Utils.isMusicOn(this);
		setMusicButtonImage();
		
		mAdapter = new StudyFragmentAdapter(getSupportFragmentManager());
		
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				ICard cd = CardsProvider.getInstance().getCardByIndex(pos);
		        if (cd != null && cd.getAudio() != null) {
		        	// A new player is made for each selection and releases itself when it
		        	// finishes. The previous one is not stopped, so quick swipes can play clips
		        	// over each other. create returns null if the clip cannot be opened, hence the
		        	// check.
		        	MediaPlayer mp = MediaPlayer.create(StudyView.this, cd.getAudio());
		        	if (mp != null) {
		        		mp.start();
		        		mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
		        	}
		        }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
        // The ad unit id comes from manifest metadata and may be null if none is found.
        adView = new AdView(this, AdSize.BANNER, Utils.getAdmobKey(this));
        layout.addView(adView);
        AdRequest adReq = new AdRequest();
        adView.loadAd(adReq);
	}

	@Override
	protected void onDestroy() {
		// The ad view is released before the activity tears down.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Clearing the field lets onResume or the music button create a fresh instance instead of
        // reusing a stopped one.
        if (mBackgroundSound != null) {
        	mBackgroundSound.stopPlay();
        	mBackgroundSound.cancel(true);
        	mBackgroundSound = null;
        }
        MediaPlayerImpl.getInstance().stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Play the audio if necessary
        ICard cd = CardsProvider.getInstance().getCardByIndex(0);
        if (cd != null && cd.getAudio() != null) {
	        MediaPlayerImpl.getInstance().playAudio(this,
	        		Uri.parse("android.resource://com.syrafen.renzhika/" + R.raw.diandiankanba),
	        		cd.getAudio());
        } else {
	        MediaPlayerImpl.getInstance().playAudio(this,
	        		Uri.parse("android.resource://com.syrafen.renzhika/" + R.raw.diandiankanba));
        }
        
        // get if is muted
        isMusicOn = Utils.isMusicOn(this);
        if (isMusicOn) {
			// Start the background music
		    mBackgroundSound = new BackgroundSound(this);
		    mBackgroundSound.execute();
        }
	}
	
	/**
	 * Turning music on first tears down any leftover instance so two never play at once; turning
	 * it off only tears down. The new state is saved before the icon is updated.
	 */
	protected void musicButtonUpdate() {
		isMusicOn = !isMusicOn;
		if (isMusicOn) {
			if (mBackgroundSound != null) {
				mBackgroundSound.stopPlay();
				mBackgroundSound.cancel(true);
				mBackgroundSound = null;
			}
		    mBackgroundSound = new BackgroundSound(this);
		    mBackgroundSound.execute();
		}
		else {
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
		if (isMusicOn)
			musicButton.setImageResource(R.drawable.ic_music_on);
		else
			musicButton.setImageResource(R.drawable.ic_music_off);
	}	

}
