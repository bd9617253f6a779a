/*
 * One-time help overlay for the location picker: a touch anywhere closes it, and destroying it
 * saves location_help_learned, which LocationActivity checks before showing it again.
 */
package kz.garravan.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.util.AppUtils;

public class LocationHelpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_location_help);
		
		TextView obTextView = (TextView) findViewById(R.id.help_text);
		AppUtils.applyFont(obTextView, "fonts/BadScript-Regular.ttf");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor obEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		obEditor.putBoolean("location_help_learned", true);
		obEditor.commit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event reaching the activity, including the first press, closes the screen
		// and is reported as consumed.
		finish();
		return true;
	}
}
