/*
 * onCreateDialog builds a vertical pair of date and time pickers, seeded from the arguments or
 * setStartDate, and bounds the date picker below by setMinDate or the offset. It wraps them in an
 * AlertDialogBuilder dialog. Pressing OK makes deliver read both pickers into one moment and pass
 * it to the listener that findListener returns; Cancel only closes the dialog. setMinDate and
 * setStartDate must be called before the dialog is created to have any effect.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time of day. The arguments may carry "selected_time" (preselected, in ms),
 * "min_time_offset" (ms after now that is the earliest choice), "header_text_string" (the title),
 * "themeResource" and "default_tab_name" (handed back with the result). The choice goes to the
 * target fragment, else to the parent fragment, else to the activity, whichever is a DialogListener.
 */
public class CustomTimeDialog extends DialogFragment {

    private Date minDate;
    private Date startDate;
    /**
     * Created in onCreateDialog and read by deliver, which only runs from the OK button after
     * creation.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;

    public interface DialogListener {
        /**
         * now is the moment of delivery, not of opening; tag is the "default_tab_name" argument,
         * or null.
         */
        void onDateSelected(Date now, Date selected, String tag);
        /**
         * This dialog itself never calls the two default methods.
         */
        default void onDialogCancelled(String tag) {}
        default void onActionSelected(String action) {}
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments are treated as an empty bundle, so every key falls back to its
        // default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        long now = System.currentTimeMillis();
        Calendar selected = Calendar.getInstance();
        // The "selected_time" argument wins over setStartDate, which wins over the current time.
        selected.setTimeInMillis(args.getLong("selected_time", startDate != null ? startDate.getTime() : now));

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(getActivity());
        datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH), null);
        // Only the date picker gets a lower bound, set one second before the earliest moment; the
        // time picker is not bounded.
        datePicker.setMinDate(getEarliest(args, now) - 1000);
        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        setTime(selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));
        content.addView(datePicker);
        content.addView(timePicker);

        // 0 means no theme was given, so the builder uses its default.
        int theme = args.getInt("themeResource", 0);
        AlertDialogBuilder builder = theme != 0 ? new AlertDialogBuilder(getActivity(), theme) : new AlertDialogBuilder(getActivity());
        // Cancel has no listener, so it closes the dialog without any DialogListener call;
        // getDialog returns the dialog create just built.
        return builder.setTitle(args.getString("header_text_string"))
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .getDialog();
    }

    private long getEarliest(Bundle args, long now) {
        // For example, with no min date and an offset of 3600000, the earliest choice is one hour
        // after the dialog opens.
        if (minDate != null) {
            return minDate.getTime();
        }
        return now + args.getLong("min_time_offset", 0);
    }

    @SuppressWarnings("deprecation")
    private void setTime(int hour, int minute) {
        // setHour and setMinute exist from API 23; older systems only have the deprecated setters,
        // and deliver reads the pickers the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    @SuppressWarnings("deprecation")
    private void deliver() {
        Calendar calendar = Calendar.getInstance();
        int hour = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getHour() : timePicker.getCurrentHour();
        int minute = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getMinute() : timePicker.getCurrentMinute();
        // Seconds and milliseconds are zeroed, so picking 14:30 gives exactly 14:30:00.000 in the
        // default time zone.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String tag = getArguments() != null ? getArguments().getString("default_tab_name") : null;
        DialogListener listener = findListener();
        // If no listener is found, the choice is dropped silently.
        if (listener != null) {
            listener.onDateSelected(new Date(), calendar.getTime(), tag);
        }
    }

    private DialogListener findListener() {
        // Tries the target fragment first, then the parent fragment, then the activity; the first
        // that implements DialogListener receives the result.
        Fragment target = getTargetFragment();
        if (target instanceof DialogListener) {
            return (DialogListener) target;
        }
        if (getParentFragment() instanceof DialogListener) {
            return (DialogListener) getParentFragment();
        }
        if (getActivity() instanceof DialogListener) {
            return (DialogListener) getActivity();
        }
        return null;
    }
}
