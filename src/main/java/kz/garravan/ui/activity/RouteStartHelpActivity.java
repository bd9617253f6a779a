/*
 * Shows a help screen with two texts in a handwritten font, and any touch closes it. When the
 * screen is destroyed, a "route_start_help_learned" flag is saved to the default shared
 * preferences.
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

public class RouteStartHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_route_start_help);

        TextView help_1 = (TextView) findViewById(R.id.help_1);
        TextView help_2 = (TextView) findViewById(R.id.help_2);
        AppUtils.applyFont(help_1, "fonts/BadScript-Regular.ttf");
        AppUtils.applyFont(help_2, "fonts/BadScript-Regular.ttf");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set boolean var so we don't see the help again
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("route_start_help_learned", true);
        // commit writes synchronously, so the flag is stored before onDestroy returns.
        editor.commit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Close activity
        finish();
        // Returning true consumes the event. The first touch event that reaches the activity
        // closes the screen.
        return true;
    }
}
