/*
 * Caches the views of a generic list row: an icon, two text lines, a text action button, an image
 * action button and a selectable area. Both action buttons are made non-focusable so they do not
 * take focus from the row.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class RouteItemHolder extends RecyclerView.ViewHolder
{
	public View selectable;

	public ImageView icon;
	public TextView title;
	public TextView subtitle;

	public Button firstAction;
	public ImageButton secondAction;


	public RouteItemHolder(View root)
	{
		super(root);
		this.icon = (ImageView) root.findViewById(R.id.image);
		this.title = (TextView) root.findViewById(R.id.text1);
		this.subtitle = (TextView) root.findViewById(R.id.text2);
		this.firstAction = (Button) root.findViewById(R.id.action1);
		this.secondAction = (ImageButton) root.findViewById(R.id.action2);

		firstAction.setFocusable(false);
		secondAction.setFocusable(false);

		this.selectable = root.findViewById(R.id.selectable);
	}
}
