/*
 * Sends the text typed in the message field and ignores empty text. The field is cleared after
 * sendMessage returns; sendMessage logs its own errors, so the field clears even when saving
 * fails.
 */
package kz.garravan.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import kz.garravan.R;

class SendClickListener implements View.OnClickListener {
    final MessagesFragment fragment;

    SendClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EditText et = (EditText) fragment.getView().findViewById(R.id.et_message);
        String message = et.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            fragment.sendMessage(message);
            et.setText("");
        }
    }
}
