/*
 * Shows a help screen with its text in a handwritten font. Any touch closes it. When the screen is
 * destroyed, a "fix_help_learned" flag is saved to the default shared preferences.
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

public class RouteMapFixHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_route_map_fix_help);

        TextView help = (TextView) findViewById(R.id.fix_help);
        AppUtils.applyFont(help, "fonts/BadScript-Regular.ttf");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set boolean var so we don't see the help again
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("fix_help_learned", true);
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes.
        editor.commit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Close activity

        finish();
        // Returning true consumes the event. The first touch event that reaches the activity
        // already closes it.
        return true;
    }
}
