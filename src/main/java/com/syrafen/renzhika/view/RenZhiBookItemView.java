/*
 * A vertical tile that inflates the book item layout into itself and holds references to its icon
 * image, caption, download progress bar, download-status image and new-item marker, which callers
 * then drive through the setters. Both constructors inflate the same layout and look up the same
 * five children. The one-argument form also sets its own orientation, centered gravity and layout
 * params, while the attribute form leaves those to the XML that declares it. The progress bar is
 * handed out through a getter so outside code can advance it after showDownloadProgress has reset
 * it.
 */
package com.syrafen.renzhika.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrafen.renzhika.R;

/**
 * 显示某个Item以及其对应的文字说明
 */
public class RenZhiBookItemView extends LinearLayout {
    private ImageView mImage;
    private TextView mTitle;
    
    private ProgressBar    downloadProgress;
    private ImageView downloadIndicate;
    private ImageView newAddedIndicate;

	public RenZhiBookItemView(Context context, AttributeSet attrs) {
        super(context ,attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.book_page_fragment_item, this);
        mTitle = (TextView) findViewById(R.id.icon_text);
        mImage = (ImageView) findViewById(R.id.icon_image);
        
        downloadIndicate = (ImageView)findViewById(R.id.downloadIndicate);
        downloadProgress = (ProgressBar)findViewById(R.id.downloadProgress);
        
        newAddedIndicate = (ImageView)findViewById(R.id.newAddedIndicate);
	}
	
    /**
     * Used when the tile is built in code. If the parent is a LinearLayout, weight 1 with
     * wrap-content size lets sibling tiles share the spare space equally.
     */
    public RenZhiBookItemView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.book_page_fragment_item, this);
        mTitle = (TextView) findViewById(R.id.icon_text);
        mImage = (ImageView) findViewById(R.id.icon_image);
        
        downloadIndicate = (ImageView)findViewById(R.id.downloadIndicate);
        downloadProgress = (ProgressBar)findViewById(R.id.downloadProgress);
        
        newAddedIndicate = (ImageView)findViewById(R.id.newAddedIndicate);
    }
    
    public void setTitle(String string) {
        mTitle.setText(string);
    }
  
    public void setTitle(int resource) {
    	mTitle.setText(resource);
    }
  
    /**
     * The drawable is set again on every call and then given the status as its level. The status
     * only changes what is drawn if that drawable responds to levels.
     */
    public void setDownloadIndicate(int downloadedStatus){
    	downloadIndicate.setImageResource(R.drawable.stat_download_indicate);
    	downloadIndicate.setImageLevel(downloadedStatus);
    }
    
    /**
     * Expects a View visibility constant (VISIBLE, INVISIBLE or GONE), passed through unchanged.
     */
    public void setNewAddedIndicate(int visiable){
    	newAddedIndicate.setVisibility(visiable);
    }
    
    /**
     * Every call resets the bar to 0 of 100, even when hiding it. INVISIBLE rather than GONE keeps
     * the bar's space, so the tile's layout does not shift.
     */
    public void showDownloadProgress(boolean isShow){   
    	downloadProgress.setMax(100);
    	downloadProgress.setProgress(0);
    	downloadProgress.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }
    
    public ProgressBar getProgressBar(){
    	return downloadProgress;
    }
  
    public void setImage(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }
}
