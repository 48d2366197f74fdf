/*
 * Shows an about screen by inflating info_view and putting the aboutUS string into its text view.
 */
package com.syrafen.renzhika.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.syrafen.renzhika.R;

public class InfoView extends FragmentActivity {
	private int maxFragmentSize = 0;
	private TextView aboutText;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.info_view);
		
		aboutText = (TextView)findViewById(R.id.aboutText);
		aboutText.setText(R.string.aboutUS);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
