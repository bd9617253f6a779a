/*
 * Shows a help screen with its text in a handwritten font, and any touch closes it. The
 * "navigation_help_learned" flag is saved as soon as the screen is created.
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

public class RouteMapNavigationHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_route_map_navigation_help);

        TextView help = (TextView) findViewById(R.id.help);
        AppUtils.applyFont(help, "fonts/BadScript-Regular.ttf");

        // Set boolean var so we don't see the help again
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Written in onCreate, not onDestroy, so the help counts as seen even if the screen never
        // closes normally.
        editor.putBoolean("navigation_help_learned", true);
        editor.commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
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
