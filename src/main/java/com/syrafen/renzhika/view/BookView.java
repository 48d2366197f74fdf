/*
 * Shows the book shelf as a ViewPager of RenZhiBookFragment pages, with buttons for feedback, app
 * exchange, info, game mode and background music. On create it binds DownloadService, and once
 * connected it registers itself as the download listener. Progress reports go straight to
 * ProgressBarManager. Start, complete and failed reports are posted to the handler, which toasts
 * and rebuilds the pages. The download and cancel dialogs act through the same binder, so they do
 * nothing until the connection is up. The game mode lives in a static field that onResume resets
 * to guess.
 */
package com.syrafen.renzhika.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;
import com.umeng.update.UmengUpdateAgent;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.dm.DownloadListener;
import com.syrafen.renzhika.dm.DownloadService;
import com.syrafen.renzhika.sound.BackgroundSound;
import com.syrafen.renzhika.sound.MediaPlayerImpl;
import com.syrafen.renzhika.sound.SoundManager;

import java.util.HashMap;

/**
 * Implements DownloadListener so the bound service can report downloads back here. It also
 * implements View.OnClickListener for the toolbar buttons, which onClick dispatches by view id.
 */
public class BookView extends FragmentActivity implements
		DownloadListener,View.OnClickListener
{
	/**
	 * Message codes for handler; each maps one download callback onto the main thread.
	 */
	private static final int DOWNLOAD_START = 5;
	private static final int DOWNLOAD_FAILED = 6;
	private static final int DOWNLOAD_COMPLETE = 7;
	/**
	 * Static, so the mode is shared by every BookView instance and readable through getGameMode
	 * without an activity reference.
	 */
	private static String gameMode = Constant.GAME_GUESS;
	private ViewPager pager = null;
	private RenZhiBookAdapter adapter = null;
	private ImageView gameModeBtn;
	private ImageButton nextPageButton;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or onDestroy; every reader
	 * outside the connection callback checks for null first.
	 */
	private DownloadService.DownloadServiceBinder binder;
	private ServiceConnection serviceConn = new DownloadServiceConnection();
	private BackgroundSound mBackgroundSound;
	private boolean isMusicOn = true;
	/**
	 * Created while the activity is constructed, so it belongs to the main thread. The download
	 * callbacks post here so that toasts and doRefresh run on the UI thread, whatever thread
	 * reports them.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOAD_START:
			{
				doRefresh();
				break;
			}
			case DOWNLOAD_COMPLETE:
			{
				doRefresh();
				Toast.makeText(BookView.this, msg.getData().getString("msg"),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case DOWNLOAD_FAILED:
			{
				Toast.makeText(BookView.this, msg.getData().getString("error"),
						Toast.LENGTH_SHORT).show();
				doRefresh();
				break;
			}
			}
		}
	};
	protected Button feedbackButton;
	protected Button appLeagueButton;
	protected Button infoButton;
	protected ImageButton musicButton;
	/* this class manages the download progress bars, keyed by book title 
	 */
	class ProgressBarManager
	{
		/**
		 * Bars keyed by book title. A title with no entry, or one removed after completion or
		 * failure, turns progress updates into a no-op.
		 */
		HashMap<String,ProgressBar> cache = new HashMap<String,ProgressBar>();
		/**
		 * Title of the download last announced through onDownloadStart; progress updates always go
		 * to the bar stored under it.
		 */
		String currentTitle;
		ProgressBar currentDownload;
		
		public void addProgressBar(String title, ProgressBar pb)
		{
			cache.put(title, pb);
		}
		
		public void removeProgressBar(String title)
		{
			cache.remove(title);
		}
		
		public void setCurrentProgressBar(String title)
		{
			currentTitle = title;
		}
		
		public void refresh()
		{
			// Only re-resolves the cached bar. updateCurrentProgress repeats the same lookup
			// anyway, so a bar registered after setCurrentProgressBar is still found.
			currentDownload = cache.get(currentTitle);
		}
		
		/**
		 * Looking the bar up on every call means a bar replaced under the same title receives
		 * updates at once. For example, downloadedSize(300, 1200) sets max 1200 and progress 300,
		 * a quarter-full bar.
		 */
		public void updateCurrentProgress(int current, int max)
		{
			currentDownload = cache.get(currentTitle);
			if(currentDownload!=null)
			{
				currentDownload.setMax(max);
				currentDownload.setProgress(current);
				// postInvalidate works from any thread, so the redraw is queued for the UI thread
				// even when progress arrives from elsewhere.
				currentDownload.postInvalidate();
			}
		}
	}
	
	public ProgressBarManager progressBarManager = new ProgressBarManager();
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity's window is showing.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.book_view);
		SoundManager.initSounds(this);
		SoundManager.loadBasicSounds();
		// Screen size is written into static Constant fields here, so code reading them depends on
		// this activity having been created first.
		Constant.CAMERA_HEIGHT = getWindowManager().getDefaultDisplay()
				.getHeight();
		Constant.CAMERA_WIDTH = getWindowManager().getDefaultDisplay()
				.getWidth();
		Intent serviceIntent = new Intent(BookView.this, DownloadService.class);
		// Binding is asynchronous: binder stays null until
		// DownloadServiceConnection.onServiceConnected runs. BIND_AUTO_CREATE starts the service
		// if it is not already running.
		bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
		adapter = new RenZhiBookAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.book_pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			@Override
			public void onPageSelected(int arg0)
			{
			}
		});
		feedbackButton = (Button) findViewById(R.id.feedbackButton);
		feedbackButton.setOnClickListener(this);
		appLeagueButton = (Button) findViewById(R.id.appButton);
		appLeagueButton.setOnClickListener(this);
		infoButton = (Button) findViewById(R.id.aboutButton);
		infoButton.setOnClickListener(this);
		gameModeBtn = (ImageView) findViewById(R.id.gameMode);
		gameModeBtn.setOnClickListener(this);
		musicButton = (ImageButton)findViewById(R.id.musicButtonBookView);
		musicButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				musicButtonUpdate();
			}});
		// Reads the stored music preference so the icon matches it; playback itself starts in
		// onResume.
		isMusicOn = Utils.isMusicOn(BookView.this);
		setMusicButtonImage();
		// Starts the update check, error reporting and alert-dialog notification of new feedback
		// replies.
		UmengUpdateAgent.update(this);
		MobclickAgent.onError(this);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
	
	protected void onDestroy ()
	{
		
		// The adapter is nulled first, so a handler message arriving during teardown makes
		// doRefresh skip the pager.
		adapter = null;
		if (binder != null)
		{
			// The listener is removed before unbinding, so the service stops calling back into a
			// destroyed activity.
			binder.removeDownloadCompleteListener(this);
			binder = null;
		}
		if (serviceConn != null)
		{
			BookView.this.unbindService(serviceConn);
			// Nulling serviceConn keeps a second pass from calling unbindService again, which
			// would throw.
			serviceConn = null;
		}
		// Frees the shared media player and the sounds loaded in onCreate.
		MediaPlayerImpl.getInstance().clear();
		SoundManager.cleanup();
		super.onDestroy();
	}
	
	@Override
	protected void onPause ()
	{
		MobclickAgent.onPause(this);
		// Background music only plays while the activity is visible. The task is stopped,
		// cancelled and dropped so that onResume builds a new one.
		if(mBackgroundSound != null){
			mBackgroundSound.stopPlay();
			mBackgroundSound.cancel(true);
			mBackgroundSound = null;
		}
		super.onPause();
	}
	@Override
	protected void onResume ()
	{
		// Every return to the shelf starts in guess mode, overriding a study choice made before
		// leaving.
		gameMode = Constant.GAME_GUESS;
		gameModeBtn.setImageResource(R.drawable.guess);
		// Rebuilds the pages so that download state changed while away is shown.
		doRefresh();
		MobclickAgent.onResume(this);
		
		isMusicOn = Utils.isMusicOn(this);
		setMusicButtonImage();
		// onPause has already cleared any previous task, so a fresh one is started only when music
		// is enabled.
		if(isMusicOn){
			mBackgroundSound = new BackgroundSound(this);
			mBackgroundSound.execute();
		}
		super.onResume();
		
	}
	
	
	class RenZhiBookAdapter extends FragmentPagerAdapter
	{
		public RenZhiBookAdapter (FragmentManager fm)
		{
			super(fm);
		}
		@Override
		public int getCount ()
		{
			// Page count is ceil((n + 1) / SHOWING_BOOK_NUM), where n is the number of books, and
			// is never below one. If SHOWING_BOOK_NUM were 6, 11 books give 12 / 6 = 2 with no
			// remainder, so 2 pages. 12 books give 13 / 6 = 2 remainder 1, so 3 pages.
			int count = (BooksProvider.getInstance().getBooksList().size() + 1)
					/ Constant.SHOWING_BOOK_NUM;
			if ((BooksProvider.getInstance().getBooksList().size() + 1)
					% Constant.SHOWING_BOOK_NUM != 0
					|| count == 0)
			{
				count = count + 1;
			}
			return count;
		}
		
		@Override
		public Fragment getItem (int position)
		{
			// Each page is a fresh fragment built from its position alone.
			return RenZhiBookFragment.newInstance(position);
		}
		
		@Override
		public int getItemPosition (Object object){
			// POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, which is
			// how doRefresh redraws download status.
			return POSITION_NONE;
		}
	}
	/**
	 * Shared handler for the four buttons registered in onCreate; the music button has its own
	 * listener instead.
	 */
	public void onClick (View v)
	{
		if (v.getId() == R.id.feedbackButton)
		{
			UMFeedbackService.openUmengFeedbackSDK(this);
		}
		else if (v.getId() == R.id.gameMode)
		{
			updateGameMode();
		}else if (v.getId() == R.id.aboutButton)
		{
			Intent i = new Intent(this,InfoView.class);
			startActivity(i);
		}else if(v.getId() == R.id.appButton)
		{
			ExchangeDataService service = new ExchangeDataService();
			ExchangeViewManager manager = new ExchangeViewManager(this,service);
			manager.addView(7, null, new Drawable[0]);
		}
	}
	public static String getGameMode()
	{
		return gameMode;
	}
	private void updateGameMode ()
	{
		// Any mode other than study, guess included, switches to study. Either way the icon and a
		// sound confirm the change.
		if (gameMode.equals(Constant.GAME_STUDY))
		{
			gameMode = Constant.GAME_GUESS;
			gameModeBtn.setImageResource(R.drawable.guess);
		}
		else
		{
			gameMode = Constant.GAME_STUDY;
			gameModeBtn.setImageResource(R.drawable.study);
		}
		SoundManager.playSound(R.raw.switch_game_mode_sound, 1.0f);
	}
	@Override
	public void onDownloadComplete (String title)
	{
		// The toast text travels to the handler in the message bundle. The bar is dropped from the
		// manager immediately on this thread, before the handler refreshes the pages.
		String msgStr = title
				+ getString(R.string.text_download_complete);
		Message message = new Message();
		message.what = DOWNLOAD_COMPLETE;
		Bundle data = new Bundle();
		data.putString("msg", msgStr);
		message.setData(data);
		handler.sendMessage(message);
		progressBarManager.removeProgressBar(title);
	}
	@Override
	public void onDownloadStart (String title)
	{
		// Only marks which bar later downloadedSize calls target; the bar itself is looked up on
		// each update.
		handler.sendEmptyMessage(DOWNLOAD_START);
		progressBarManager.setCurrentProgressBar(title);
	}
	@Override
	public void onDownloadFailed (String title, String error)
	{
		// The message joins the title, the localized failure text and the service's error string,
		// in that order.
		String errorStr = title
				+ getString(R.string.text_download_failed) + error;
		Message message = new Message();
		message.what = DOWNLOAD_FAILED;
		Bundle data = new Bundle();
		data.putString("error", errorStr);
		message.setData(data);
		handler.sendMessage(message);
		progressBarManager.removeProgressBar(title);
	}
	private class DownloadServiceConnection
		implements
			ServiceConnection
	{
		@Override
		public void onServiceConnected (ComponentName name, IBinder service)
		{
			// Registering this activity with the service is what starts the flow of download
			// callbacks.
			binder = (DownloadService.DownloadServiceBinder) service;
			binder.addDownloadCompleteListener(BookView.this);
		}
		@Override
		public void onServiceDisconnected (ComponentName name)
		{
			// Only clears the reference; until a reconnect, the dialogs return without acting and
			// getDownloadStatus reports STATUS_NA for books not on disk.
			binder = null;
		}
	}
	@Override
	public void downloadedSize (int downloadedSize, int totalSize)
	{
		
		// Progress bypasses the handler and relies on the manager's postInvalidate for the redraw.
		progressBarManager.updateCurrentProgress(downloadedSize,
				totalSize);
	}
	/**
	 * Local files take precedence over service state, so a book already on disk reports downloaded
	 * even if the service still tracks it.
	 */
	public int getDownloadStatus (final String title)
	{
		// book already on disk: report as downloaded
		if (Utils.isBookExist(title))
		{
			return DownloadService.STATUS_DOWNLOADED;
		}
		// download service not bound yet: no status
		if (binder == null)
		{
			return DownloadService.STATUS_NA;
		}
		else
		{
			return binder.getDownloadStatus(title);
		}
	}
	private void doRefresh ()
	{
		// Null once onDestroy has run, so late handler messages are ignored.
		if (adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Asks for confirmation before removing the download of url under title. Cancel closes the
	 * dialog without contacting the service.
	 */
	public void onCancelDownloadBook (final String title, final String url)
	{
		final Dialog dialog = new Dialog(BookView.this,
				R.style.myDialogTheme);
		dialog.setContentView(R.layout.dialog_layout);
		TextView view = (TextView) dialog.findViewById(R.id.text);
		view.setText(R.string.download_alert_cancel_title);
		Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
		buttonOk.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick (View view)
			{
				// With no bound service the handler returns before the Toast and dismiss, so the
				// dialog stays open until the service has connected.
				try
				{
					if (binder == null)
					{
						return;
					}
					
					binder.removeDownload(url, title);
					Toast.makeText(BookView.this,
							getString(R.string.download_cancel) + " " + title,
							Toast.LENGTH_SHORT).show();
					doRefresh();
				}
				catch (Exception e)
				{
					// A failing removeDownload is only logged, and the dialog is dismissed anyway.
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick (View v)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Confirmation dialog for handing url and title to the service's addDownload. Cancel closes it
	 * without contacting the service.
	 */
	public void onDownloadBook (final String title, final String url)
	{
		final Dialog dialog = new Dialog(BookView.this,
				R.style.myDialogTheme);
		dialog.setContentView(R.layout.dialog_layout);
		TextView view = (TextView) dialog.findViewById(R.id.text);
		
		Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
		buttonOk.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick (View view)
			{
				// The toast names the book by looking up title through getBookNameByCate, rather
				// than showing title itself.
				String nameText = BooksProvider.getInstance().getBookNameByCate(title);
				
				// As in the cancel dialog, a null binder returns early, before the Toast, and
				// leaves the dialog showing.
				try
				{
					if (binder == null)
					{
						return;
					}
					binder.addDownload(url, title);
					Toast.makeText(BookView.this,
							getString(R.string.download_start) + " <" + nameText + "> " + getString(R.string.wait_a_minute),  Toast.LENGTH_LONG).show();
					doRefresh();
				}
				catch (Exception e)
				{
					// Exceptions from addDownload are printed, and the dialog still closes.
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick (View v)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}

	protected void setMusicButtonImage ()
	{
		if(isMusicOn)
		{
			this.musicButton.setImageResource(R.drawable.ic_music_on);
		}else{
			this.musicButton.setImageResource(R.drawable.ic_music_off);
		}
	}
	/**
	 * When toggling on, any task still running is stopped first, so two never play together. The
	 * new state is saved through Utils and the icon is updated to match.
	 */
	protected void musicButtonUpdate ()
	{
		isMusicOn = !isMusicOn;
		if (isMusicOn)
		{
			if (mBackgroundSound != null)
			{
				mBackgroundSound.stopPlay();
				mBackgroundSound.cancel(true);
				mBackgroundSound = null;
			}
			mBackgroundSound = new BackgroundSound(this);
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
		Utils.setMusicOn(BookView.this, isMusicOn);
		setMusicButtonImage();
	}
}
