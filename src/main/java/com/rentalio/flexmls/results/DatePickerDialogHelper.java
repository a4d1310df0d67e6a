package com.rentalio.flexmls.results;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.rentalio.flexmls.Constant;
import com.rentalio.flexmls.FlexMlsApplication;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows a date picker over the main activity, tagged Constant.FRAGMENT_TAG_DATE_PICKER so screens
 * can find and dismiss it. The picked day is handed back at midnight, local time.
 */
public class DatePickerDialogHelper {

    public interface DatePickerCallback {
        void datePicked(Date date);
    }

    /**
     * Opens on the given date. The callback is called only when a date is set.
     */
    public void showDatePickerDialog(Date date, DatePickerCallback callback) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.date = date;
        fragment.callback = callback;
        fragment.show(FlexMlsApplication.getInstance().getMainActivity().getSupportFragmentManager(),
                Constant.FRAGMENT_TAG_DATE_PICKER);
    }

    /**
     * The date and callback live only in this instance; a picker recreated by the system opens on
     * today and reports to no one.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private Date date = new Date();
        private DatePickerCallback callback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            if (callback != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                callback.datePicked(calendar.getTime());
            }
        }
    }
}
