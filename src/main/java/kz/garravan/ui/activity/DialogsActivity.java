/*
 * Dialog list screen. It hosts a DialogsFragment that receives the launch extras, plus a floating
 * button for starting a new conversation. The button opens FriendsChoiceActivity for a result
 * under request code 100. A successful result that carries "user_id" opens the message thread for
 * that user through IntentNavigator.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;

import kz.garravan.R;
import kz.garravan.ui.fragment.DialogsFragment;
import kz.garravan.util.IntentNavigator;

public class DialogsActivity extends MainDrawerActivity implements View.OnClickListener {

	public final static String TAG = DialogsActivity.class.getSimpleName();
	
	private FloatingActionButton fab;

	private void initViews() {
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		
		DialogsFragment f = new DialogsFragment();
		// The fragment gets the activity's launch extras unchanged as its arguments.
		f.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG, "onActivityResult requestCode="+requestCode +" resultCode="+resultCode);
		
		// Request code 100 must match the one used in onClick. The name and photo extras are
		// passed on even when they are absent.
		if (requestCode == 100 && resultCode == RESULT_OK && data.hasExtra("user_id")) {
			long friendId = data.getLongExtra("user_id", -1);
			String userName = data.getStringExtra("user_name");
			String userPhoto = data.getStringExtra("user_photo");
			
			Log.d(TAG, "onActivityResult userId="+friendId);
			
			IntentNavigator.openMessages(this, friendId, userName, userPhoto);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.setClass(this, FriendsChoiceActivity.class);
		startActivityForResult(i, 100);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Selects item 5 before the base onCreate runs.
		setSelectedItem(5);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_dialogs);
		
		setupScreen();
		initViews();
	}

}
