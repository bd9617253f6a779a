package kz.garravan.ui.adapter;

import android.view.View;

/**
 * Passes an avatar tap on with the peer's user id, which the avatar view carries in its tag.
 */
class MessageAvatarClickListener implements View.OnClickListener {
	final MessagesAdapter adapter;

	MessageAvatarClickListener(MessagesAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.avatarClickListener != null) {
			adapter.avatarClickListener.onAvatarClick((Long) v.getTag(), v);
		}
	}
}
