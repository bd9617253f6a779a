package kz.garravan.ui.adapter;

import android.view.View;

/**
 * Receives taps on the avatar of an incoming message: the peer's user id and the avatar view.
 */
public interface AvatarClickListener {
    void onAvatarClick(long id, View avatar);
}
