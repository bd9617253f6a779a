/*
 * Callbacks for companion row actions; each receives the tapped view and the row's cursor
 * position.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface CompanionActionListener {
    void onCompanionTap(View view, int position);
    void onCompanionRemove(View view, int position);
    void onCompanionMessageClick(View view, int position);
}
