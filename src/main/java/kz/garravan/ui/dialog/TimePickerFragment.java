/*
 * Time picker dialog tied to a target TextView holding HH:mm text. onCreateDialog preselects the
 * hour and minute split from that text, or the current time when the text is empty or no view is
 * set. It shows 12- or 24-hour display following the device setting. onTimeSet writes the chosen
 * time back as two zero-padded numbers.
 */
package kz.garravan.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    private TextView textView;

    public static TimePickerFragment newInstance(TextView textView) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(new Bundle());
        fragment.setTextView(textView);
        return fragment;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing view is treated as empty text, which falls through to the current time.
        String time = textView != null ? textView.getText().toString() : "";
        if (!TextUtils.isEmpty(time)) {
            // Needs text with two numeric parts around a colon; for example, "09:30" gives hour 9
            // and minute 30.
            String[] tokens = TextUtils.split(time, ":");
            int hour = Integer.valueOf(tokens[0]);
            int minute = Integer.valueOf(tokens[1]);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour,
                    minute, DateFormat.is24HourFormat(getActivity()));
        } else {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour,
                    minute, DateFormat.is24HourFormat(getActivity()));
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay is 0 to 23 even in 12-hour display, so the text is always 24-hour; for
        // example, hour 9 and minute 5 become "09:05".
        String time = String.format("%02d:%02d",hourOfDay, minute);
        if (textView != null) textView.setText(time);
    }
}
