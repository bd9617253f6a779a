/*
 * Bare activity with no layout that only logs its creation.
 */
package kz.garravan.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DummyActivity extends Activity {

	private final String TAG = DummyActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
}
