/*
 * Builds one page of the home pager: the page index from the arguments selects a slice of up to
 * SHOWING_ITEM_NUMBER entries from the promotion list, and each entry becomes a
 * HomeFlashAppItemView with a title, an icon and a tap handler. Icons load through the hosting
 * HomeActivity's ImageLoader, so the fragment must live in that activity. A tap starts the
 * matching installed app, or else opens its market page, or a web page when no market handler is
 * found.
 */
package com.syrafen.renzhika.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.tg.ExtendItem;
import com.syrafen.renzhika.tg.ExtendItemList;

import java.util.ArrayList;
import java.util.List;

public class HomeFlashAppFragment extends Fragment implements View.OnClickListener {

	private static String STRING_INDEX = "index";
	private int appShowingIndex;

    protected ImageButton appBtn;
    protected TextView appText;

	private View v;
	/**
	 * Items per page; HomeActivity also uses it to count pages, so the two stay in step.
	 */
	public static int SHOWING_ITEM_NUMBER = 4;
	
	/**
	 * The index goes into the arguments bundle so it is still there when the framework recreates
	 * the fragment.
	 */
	static Fragment newInstance(int index) {
		HomeFlashAppFragment f = new HomeFlashAppFragment();
		Bundle args = new Bundle();
    	args.putInt(STRING_INDEX, index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appShowingIndex = getArguments() != null ? getArguments().getInt(STRING_INDEX) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.home_flash_fragment, container, false);
		LinearLayout containerLayout = (LinearLayout)v.findViewById(R.id.home_flash_containerLayout);

		final HomeActivity activity = (HomeActivity)getActivity();
		List<ExtendItem> eList = new ArrayList<ExtendItem>();
		ExtendItem firstItem = null;
		
		ExtendItemList extendList = Utils.getExtendList(activity);
		
		if (extendList != null) {
			// The first entry of the whole list is kept so that the item with the same app name
			// gets the new badge, on whichever page it falls.
			firstItem = extendList.getExtendList().get(0);
			for (int i = 0; i < SHOWING_ITEM_NUMBER; i++) {
				// Slice for this page: page 1 at 4 per page takes indices 4 to 7, stopping at the
				// end of the list, so with 6 items it gets indices 4 and 5.
				if (appShowingIndex * SHOWING_ITEM_NUMBER + i < extendList.getExtendList().size()) {
					eList.add(extendList.getExtendList().get(appShowingIndex * SHOWING_ITEM_NUMBER + i));
				}
			}
		}
		
		if (eList != null) {
			for (final ExtendItem eItem : eList) {
				final HomeFlashAppItemView itemView = new HomeFlashAppItemView(getActivity());
				containerLayout.addView(itemView);
				itemView.setTitle(eItem.getAppName());
				itemView.setImage(activity.getImageLoader(), eItem.getImageUrl());
				
				// Matching is by app name, so any item sharing the first entry's name gets the
				// badge.
				if (firstItem != null && firstItem.getAppName().equals(eItem.getAppName())) {
					itemView.setNewIconVisible();
				}
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						loadApp(eItem.getAppPackageName());
					}
				});				
			}
		}
		return v;
	}
	
	/**
	 * Scans the installed packages first; the app is started only when its package is installed
	 * and has a launch intent, otherwise control falls through to the market link.
	 */
	private void loadApp(String packageName) {
	    // make sure app installed
		PackageManager pm = getActivity().getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		
		if (pinfo != null) {
			for (PackageInfo pi : pinfo) {
				if (pi.packageName.equals(packageName)) {
					// Launch to app's main activity
					Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
					// an app with no launcher activity falls through to the market link
					if (LaunchIntent != null) {
						startActivity(LaunchIntent);
						return;
					}
				}
			}
		}
		
		// try to open app activity in android market
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// queryIntentActivities tells whether any activity can handle the market URI before it is
		// started.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list.isEmpty()) {
			// no activity handles the view intent, open the web page instead
			Uri uri = Uri.parse("http://www.appstudio.example/tongyao");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));			
		} else {
			try {
			    startActivity(intent);				
			} catch (ActivityNotFoundException e) {
				// no market app handles the link, so fall back to the web page
				Uri uri = Uri.parse("http://www.appstudio.example/tongyao");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));				
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    @Override
	public void onResume() {
		super.onResume();
	}
    
	/**
	 * Required by View.OnClickListener; taps are handled by the per-item listeners, so this does
	 * nothing.
	 */
	@Override
	public void onClick(final View v) {}
}
