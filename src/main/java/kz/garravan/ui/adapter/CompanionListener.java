/*
 * Callbacks for clicks on route cards, companion rows and companion action buttons.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface CompanionListener {

    void onRouteCardClick(long routeId);

    void onCompanionItemClick(View view, CompanionItem companion);

    void onCompanionActionClick(View view, CompanionItem companion);
}
