/*
 * Hosts the home screen: it stores the display size in Constant, loads sounds and an ImageLoader,
 * then pages through the promotion list in a ViewPager whose page count comes from that list. Each
 * page is a HomeFlashAppFragment, which reaches back through getImageLoader for item icons, so the
 * loader is created before the pager is set up. Startup also fetches a JSON file over HTTP into
 * external storage on an AsyncTask and starts the Umeng update, error and feedback hooks. Exiting
 * takes two back presses within two seconds, tracked by a static flag and a daemon Timer.
 */
package com.syrafen.renzhika.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;
import com.umeng.update.UmengUpdateAgent;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.image.ImageLoader;
import com.syrafen.renzhika.sound.SoundManager;
import com.syrafen.renzhika.tg.ExtendItemList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HomeActivity extends FragmentActivity {
	
	private HomeFlashAppAdapter adapter;
	private ViewPager pager;
	private ImageView fingerImage; 
	private ImageButton tongYaoButton;
	private ImageLoader imageLoader;
	/**
	 * Number of pager pages, computed in onCreate as the promotion item count divided by
	 * SHOWING_ITEM_NUMBER and rounded up; it stays 0 when no list is available, which leaves the
	 * pager empty.
	 */
	private int maxFragmentSize = 0;
	
	protected ImageButton arrowLeftBtn;
    protected ImageButton arrowRightBtn;
    private static final boolean DEVELOPER_MODE = true;
	/**
	 * Static, so it is shared across instances; set by the first back press and cleared two
	 * seconds later by CancelTask on the Timer thread.
	 */
	private static Boolean hasTask = false;
	
	/*
	 * 下载主页推广信息相关字段
	 */
	public  static String SHIWU_TUIGUANG_FILENAME = "shiwu.json";
	private String SHIWU_SETTING_URL = "http://www.appstudio.example/tuiguang/shiwu_tuiguang.json";
	/**
	 * Downloads the promotion JSON from SHIWU_SETTING_URL to renzhika/SHIWU_TUIGUANG_FILENAME on
	 * external storage, replacing any earlier copy. It returns null and has no onPostExecute, so
	 * callers are not told when the file is ready; network and IO errors are only logged.
	 */
	class UpdateTuiGuangSettings extends AsyncTask {
		private final static int DOWNLOAD_BUFFER_SIZE = 4096;
		
		BufferedInputStream inStream;
		FileOutputStream fileStream;
		BufferedOutputStream outStream;
		File outDir;
		File outFile;

		@Override
		protected Object doInBackground(Object... params) {
			HttpParams httpParams = new BasicHttpParams();
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
				HttpGet req = new HttpGet(SHIWU_SETTING_URL);
				// 服务器返回响应
				HttpResponse rep = httpClient.execute(req);				
				// The old copy is removed only after the request has returned a response, so a
				// request that throws leaves the previous file in place.
				File outFullFile = new File(Environment.getExternalStorageDirectory() + "/renzhika/" + SHIWU_TUIGUANG_FILENAME);
				if (outFullFile.exists()) {
					outFullFile.delete();
				}
				inStream = new BufferedInputStream(rep.getEntity().getContent()); 
				outDir = new File(Environment.getExternalStorageDirectory() + "/renzhika/");
				// mkdirs creates renzhika and any missing parent folders before the
				// FileOutputStream is opened on a path inside it.
				if (!outDir.exists()) {
					outDir.mkdirs();
				}
				outFile = new File(Environment.getExternalStorageDirectory() + "/renzhika/" + SHIWU_TUIGUANG_FILENAME);	
				fileStream = new FileOutputStream(outFile);
				outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);
				byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
				
		        int dataLength;
		        // read returns -1 at end of stream, which ends the loop; a read of 0 bytes simply
		        // writes nothing.
		        while ((dataLength = inStream.read(data, 0, data.length)) >= 0) {
		        	outStream.write(data, 0, dataLength);
		        }
		        outStream.flush();
			} catch (ClientProtocolException e) {
				Log.v("tongyao", "ClientProtocolException :" + e.getMessage());
			} catch (IOException e) {
				Log.v("tongyao", "IOException :" + e.getMessage());
			} finally {
				try {
					if (outStream != null) outStream.close();
					if (fileStream != null) fileStream.close();
					if (inStream != null) inStream.close();
				} catch (IOException e) {
					Log.v("tongyao", "IOException :" + e.getMessage());
				}
			}
			return null;
		}		
	};
	/**
	 * Most recent CancelTask scheduled on tExit by onKeyDown.
	 */
	CancelTask task;
	
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.home_flash);     
        
        // Screen height and width in pixels go into shared static fields of Constant for use by
        // other screens.
        Constant.CAMERA_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		Constant.CAMERA_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		
		// getInstance runs before the static initSounds and loadBasicSounds, so the manager exists
		// before sounds are loaded.
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadBasicSounds();
		imageLoader = new ImageLoader(this);
		
		arrowLeftBtn = (ImageButton)findViewById(R.id.navigateLeft);
		// The pager opens on page 0, so the left arrow starts hidden.
		arrowLeftBtn.setVisibility(View.INVISIBLE);
    	arrowRightBtn = (ImageButton)findViewById(R.id.navigateRight);
    	tongYaoButton = (ImageButton)findViewById(R.id.tongYaoButton);
		tongYaoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SoundManager.playSound(R.raw.switch_game_mode_sound, 1);
				Intent i = new Intent(HomeActivity.this, BookView.class);
				startActivity(i);
			}
		});
    	
    	ExtendItemList itemList = Utils.getExtendList(this);
    	if (itemList != null) {
    		// Rounds up: with SHOWING_ITEM_NUMBER at 4, 9 items give 9 / 4 = 2 plus 1 for the
    		// remainder, so 3 pages; 8 items give exactly 2.
    		if (itemList.getExtendList().size() % HomeFlashAppFragment.SHOWING_ITEM_NUMBER > 0) {
        		maxFragmentSize = itemList.getExtendList().size() / HomeFlashAppFragment.SHOWING_ITEM_NUMBER + 1; 
        	} else {
        		maxFragmentSize = itemList.getExtendList().size() / HomeFlashAppFragment.SHOWING_ITEM_NUMBER; 
        	}
        	// With one page or none there is nothing to the right, so the right arrow is hidden.
        	if (maxFragmentSize < 2) {
        		arrowRightBtn.setVisibility(View.INVISIBLE);
        	}
    	} else {
    		arrowRightBtn.setVisibility(View.INVISIBLE);
    	}
		fingerImage = (ImageView)findViewById(R.id.fingerView);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.finger_point);
		animation.setRepeatCount(Animation.INFINITE);
		fingerImage.startAnimation(animation);
		
		adapter = new HomeFlashAppAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.home_flash_pager);
		pager.setAdapter(adapter);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
            public void onPageSelected(int page) {
				// First page shows only the right arrow, middle pages both, the last page only the
				// left one, and any other index hides both; with 3 pages, page 1 shows both and
				// page 2 only the left.
				if (page == 0) {
					arrowLeftBtn.setVisibility(View.INVISIBLE);
				    arrowRightBtn.setVisibility(View.VISIBLE);
				} else if (page < maxFragmentSize - 1) {
					arrowLeftBtn.setVisibility(View.VISIBLE);
				    arrowRightBtn.setVisibility(View.VISIBLE);
				} else if (page == maxFragmentSize - 1) {
					arrowLeftBtn.setVisibility(View.VISIBLE);
				    arrowRightBtn.setVisibility(View.INVISIBLE);					
				} else {
					arrowLeftBtn.setVisibility(View.INVISIBLE);
				    arrowRightBtn.setVisibility(View.INVISIBLE);
				}
            }
			@Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
            public void onPageScrollStateChanged(int arg0) {}
		});

		// 下载shiwu.json文件提供推广数据
		UpdateTuiGuangSettings updateSetting = new UpdateTuiGuangSettings();
		// Runs on a background thread; onCreate carries on without waiting for the download.
		updateSetting.execute();
		
		// get Update from Umeng
		UmengUpdateAgent.update(this);
		
		// set error report function
		MobclickAgent.onError(this);
		
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		
		ImageView imageview = (ImageView) findViewById(R.id.rateusBotton);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeDataService service = new ExchangeDataService();
				ExchangeViewManager viewManager = new ExchangeViewManager(HomeActivity.this, service);
				// Each tap builds a new Umeng exchange view manager with a fresh data service and
				// adds its view.
				viewManager.addView(7, null, new Drawable[0]);
			}
		});
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

    
    @Override
    protected void onDestroy() {
    	// Stops the exit timer thread with any pending reset, then clears the image cache before
    	// the superclass teardown.
    	tExit.cancel();
    	imageLoader.clearCache();
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=true;
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            // First back press shows the hint and schedules CancelTask in 2000 ms to clear
            // hasTask; a second press before then clears the cache, finishes and kills the
            // process.
            if(hasTask == false){  
                hasTask = true;
                Toast.makeText(this, R.string.text_click_again_exit, Toast.LENGTH_SHORT).show();
                task=new CancelTask();
                tExit.schedule(task, 2000);
            } else {
            	imageLoader.clearCache();
            	finish();
            	android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            // Other keys keep default handling; for back the method returns true, consuming the
            // event so the default handler does not finish the activity.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
	class CancelTask extends TimerTask{
        public void run(){
            hasTask = false;
        }
    }
    /**
     * Daemon timer, so its thread does not keep the process alive.
     */
    private Timer tExit = new Timer(true);
    
    /**
     * Called by HomeFlashAppFragment to load item icons through this shared loader.
     */
    public ImageLoader getImageLoader() {
    	return imageLoader;
    }
    
    /**
     * Supplies one HomeFlashAppFragment per page index; its count is maxFragmentSize, which
     * onCreate sets before the adapter is attached.
     */
    class HomeFlashAppAdapter extends FragmentPagerAdapter {

		public HomeFlashAppAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return HomeFlashAppFragment.newInstance(pos);
		}

		@Override
		public int getCount() {
			return maxFragmentSize;
		}
   }
}
