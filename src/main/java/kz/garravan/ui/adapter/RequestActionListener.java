/*
 * Actions offered by request rows; ids come from view tags set during binding.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface RequestActionListener {
    void onProfileClick(View view, int position);
    void onRouteClick(long routeId);
    void onTerminateClick(long requestId, long routeId);
    void onRejectClick(long requestId);
    void onAcceptClick(long requestId);
    void onCancelClick(long requestId);
}
