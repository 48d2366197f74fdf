/*
 * Shows one card's picture and name, picked from CardsProvider by the index stored in the
 * fragment's arguments. Tapping either view plays the card's audio through a new MediaPlayer that
 * releases itself when playback ends. The music preference is read through Utils in onCreate and
 * onResume, and musicButtonUpdate toggles it, saves it and restarts or stops this fragment's own
 * BackgroundSound.
 */
package com.syrafen.renzhika.view;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.CardsProvider;
import com.syrafen.renzhika.data.ICard;
import com.syrafen.renzhika.sound.BackgroundSound;

public class CardStudyFragment extends Fragment implements View.OnClickListener
{
	private static String STRING_INDEX = "index";
	private ImageView cardImage;
	private TextView cardNameText;
	private ICard showingCard;
	protected ImageButton feedbackButton;
	protected ImageButton musicButton;
	protected BackgroundSound mBackgroundSound;
	protected boolean isMusicOn = true;
	
	/**
	 * The index goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment, whereas a plain field would be lost.
	 */
	static Fragment newInstance (int index)
	{
		CardStudyFragment f = new CardStudyFragment();
		Bundle args = new Bundle();
		args.putInt(STRING_INDEX, index);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With no arguments, the first card, index 0, is shown.
		int index = 0;
		if (getArguments() != null)
		{
			index = getArguments().getInt(STRING_INDEX);
		}
		
		showingCard = CardsProvider.getInstance().getCardByIndex(index);
		isMusicOn = Utils.isMusicOn(this.getActivity());
	}
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.study_view_fragment, container, false);
		
		cardImage = (ImageView) v.findViewById(R.id.cardPicimage);
		cardNameText = (TextView) v.findViewById(R.id.cardNameText);
		// If the card or either view is missing, the page shows the bare layout with no click
		// handling.
		if (showingCard != null && cardImage != null && cardNameText != null)
		{
			
			cardImage.setImageDrawable(showingCard.getImage());
			
			cardNameText.setText(showingCard.getCardName());
			cardImage.setOnClickListener(this);
			cardNameText.setOnClickListener(this);
		}
		
		return v;
	}
	@Override
	public void onDestroy ()
	{
		super.onDestroy();
	}
	@Override
	public void onPause ()
	{
		super.onPause();
	}
	@Override
	public void onResume ()
	{
		// Re-read on resume so that a change saved elsewhere is reflected here.
		isMusicOn = Utils.isMusicOn(this.getActivity());
		super.onResume();
	}
	@Override
	public void onClick (View v)
	{
		if (v.getId() == R.id.cardPicimage || v.getId() == R.id.cardNameText)
		{
			if (showingCard != null)
			{
				
				// Each tap builds a separate player, so quick taps overlap. MediaPlayer.create
				// returns null when the audio cannot be prepared, and then nothing plays.
				MediaPlayer mp = MediaPlayer.create(this.getActivity(),
						showingCard.getAudio());
				
				if (mp != null)
				{
					mp.start();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion (MediaPlayer mp)
						{
							// Releasing on completion frees each player without this fragment
							// keeping a reference to it.
							mp.release();
						}
					});
				}
			}
		}
		else if (v.getId() == R.id.musicButton)
		{
			musicButtonUpdate();
		}
	}
	
	
	protected void musicButtonUpdate ()
	{
		// The same toggle as BookView's, but mBackgroundSound here is this fragment's own task,
		// separate from the activity's.
		isMusicOn = !isMusicOn;
		if (isMusicOn)
		{
			if (mBackgroundSound != null)
			{
				mBackgroundSound.stopPlay();
				mBackgroundSound.cancel(true);
				mBackgroundSound = null;
			}
			mBackgroundSound = new BackgroundSound(this.getActivity());
			mBackgroundSound.execute();
		}
		else
		{
			if (mBackgroundSound != null)
			{
				mBackgroundSound.stopPlay();
				mBackgroundSound.cancel(true);
				mBackgroundSound = null;
			}
		}
		Utils.setMusicOn(this.getActivity(), isMusicOn);
		setMusicButtonImage();
	}

	
	protected void setMusicButtonImage ()
	{
		if (isMusicOn)
		{
			this.musicButton.setImageResource(R.drawable.ic_music_on);
		}
		else
		{
			this.musicButton.setImageResource(R.drawable.ic_music_off);
		}
	}
}
