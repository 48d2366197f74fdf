/*
 * A tile for one promoted app: a vertical LinearLayout that inflates an icon, a title and a new
 * badge, with setters the home pager fragment calls after adding it.
 */
package com.syrafen.renzhika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.image.ImageLoader;

public class HomeFlashAppItemView  extends LinearLayout {
	private ImageView appBtn;
	private ImageView newImageView;
	private TextView appText;

	/**
	 * Inflation constructor; it sets no orientation, weight or gravity and leaves the badge at the
	 * layout's own visibility.
	 */
	public HomeFlashAppItemView(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_flash_app_item, this);

		appBtn = (ImageView) findViewById(R.id.appButton);
		newImageView = (ImageView) findViewById(R.id.newArrivalBtn);
		appText = (TextView) findViewById(R.id.appText);
	}

	/**
	 * Code constructor used by HomeFlashAppFragment: weight 1 with wrap_content lets the tiles in
	 * a row share spare space equally.
	 */
	public HomeFlashAppItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_flash_app_item, this);

        appBtn = (ImageView) findViewById(R.id.appButton);
        appText = (TextView) findViewById(R.id.appText);
        newImageView = (ImageView) findViewById(R.id.newArrivalBtn);
        // INVISIBLE rather than GONE keeps the badge's space, so tiles stay the same size with or
        // without it.
        newImageView.setVisibility(View.INVISIBLE);
    }

	public void setTitle(String title) {
		appText.setText(title);
	}
	
	public void setImage(ImageLoader imageLoader, String imgUrl) {
		// The shared ImageLoader fills appBtn from the URL.
		imageLoader.DisplayImage(imgUrl, appBtn);
	}
	
	public void setNewIconVisible() {
		newImageView.setVisibility(View.VISIBLE);
	}
}
