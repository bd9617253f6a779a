/*
 * Date picker dialog that reads and writes dd.MM.yyyy text in a target TextView. onCreateDialog
 * preselects the date parsed from the view's text, or today when the text is empty, unparsable or
 * the view is unset. onDateSet writes the chosen date back in the same format. The view is kept in
 * a field set by newInstance, not in the arguments.
 */
package kz.garravan.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    private TextView textView;

    public static DatePickerFragment newInstance(TextView textView) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(new Bundle());
        fragment.setTextView(textView);
        return fragment;
    }
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence text = textView != null ? textView.getText() : null;
        java.text.DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        final Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(text)) try {
            // On a ParseException the calendar keeps the current date.
            c.setTime(format.parse(text.toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Use the entered date, or the current one, as the default values for the picker
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The dialog reports a zero-based month, so 1 is added: month 0 is written as 01, and day
        // 5 as 05.
        String date = String.format("%02d.%02d.%04d",day, (month+1), year);
        if (textView != null) textView.setText(date);
    }
}
