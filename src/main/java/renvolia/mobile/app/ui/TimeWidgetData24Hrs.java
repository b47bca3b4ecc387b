/*
 * Opens a 24-hour time picker for a button whose tag holds tick text, and writes the picked time
 * back into that button. The constructor reads the tag and turns it into a Date in the default
 * zone or in GMT, and initialize keeps its hour of day and minute. CreateDialog seeds the picker
 * from those two fields, and the constructor registers and shows it through ADDScreenActivity. On
 * a pick, the listener stores the new hour and minute and first offers the time to the composite's
 * setTimeOfDateTime; if that call declines it, the listener writes GMT time-only ticks through
 * updateDisplay. It then marks the composite dirty and closes the dialog.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TimePicker;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class TimeWidgetData24Hrs extends Dialog {

    /**
     * Stays empty in this class, so the displayed time ends with a bare space after the minutes.
     */
    private String am_pm = "";
    private int mHour;
    private int mMinute;
    private Button TimeBtn;
    private Context context;
    private ADDComposite _addcomposite = null;

    TimeWidgetData24Hrs(final Activity context, Button TimeBtn, ADDComposite addComposite) {

        super(context);

        this.context = context;

        _addcomposite = addComposite;

        String getCaption = null;

        try {
            getCaption = (String) TimeBtn.getTag();

            Long value = 0L;

            if (_addcomposite._composite.getCDValue("useCtxTZ").equals("true"))
                value = ADDComposite.ConvertToLongUTC(getCaption);
            else
                value = Long.parseLong(getCaption);

            Date date;
            TimeZone zone = TimeZone.getDefault();

            // A tag of "0" or a non-positive value opens the picker at the current time in the
            // default zone.
            if (value > 0 && getCaption != null && !getCaption.equals("0")) {
                date = new Date(value);
                // onTimeSet stores GMT ticks; a date and time field comes here right after its date, at the time now
                if (!_addcomposite._composite.getCDValue("useCtxTZ").equals("true")
                        && _addcomposite.getFieldType(TimeBtn) != Constants.PropertyType.PT_DATETIME)
                    zone = TimeZone.getTimeZone("GMT");
            } else
                date = new Date(); //now

            initialize(date, zone);
        } catch (Exception ex) {
            Calendar c = initialize(new Date(), TimeZone.getDefault());

            // Replacing the caption with the current ticks makes the nonzero check below write the
            // current time into the button.
            getCaption = Long.toString(c.getTime().getTime());
        }

        this.TimeBtn = TimeBtn;

        TimeSetListener = new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                am_pm = "";

                Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                // Gives time-only ticks on the epoch day in GMT, so 09:15 lands 9 hours and 15
                // minutes after the epoch.
                cal.set(1970, 0, 1, hourOfDay, minute, 0);

                // When setTimeOfDateTime returns true, the composite has taken the time and this
                // dialog leaves the button text and tag untouched.
                if (!_addcomposite.setTimeOfDateTime(TimeBtn, hourOfDay, minute))
                    updateDisplay(cal.getTime().getTime());

                _addcomposite.setDirty(true);

                ((ADDScreenActivity)context).endDialog(0);
            }
        };

        // A nonzero caption reformats the button from the fields just set, so its text matches its
        // tag before the picker opens.
        if (Long.parseLong(getCaption) != 0) {
            updateDisplay(Long.parseLong(getCaption));
        }

        // Id 0 must match the case in CreateDialog and the id given to showDialog; any other id
        // yields a null dialog.
        Dialog currentDialog = CreateDialog(0);

        ((ADDScreenActivity)context).setCurrentDialog(currentDialog);

        ((ADDScreenActivity)context).showDialog(0);
    }

    /**
     * Reads hour of day and minute in the given zone, with the epoch instant leaving the calendar
     * at now; returns the calendar so the catch path can read its ticks.
     */
    private Calendar initialize(Date date, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);

        if (date.compareTo(new Date(0)) != 0) c.setTime(date);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        return c;
    }

    private TimePickerDialog.OnTimeSetListener TimeSetListener = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    * Receives updated data and updates the display layout
    */
    protected void updateDisplay(long ticks) {
        // Hour 9 and minute 5 show as "09:05 " with the trailing space.
        TimeBtn.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)).append(" ").append(am_pm));
        TimeBtn.setTag(Long.toString(ticks));
    }

    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    protected Dialog CreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                // The true argument selects 24-hour mode, and mHour already runs 0 to 23, so no
                // conversion is needed.
                dialog = new TimePickerDialog(context, TimeSetListener, mHour, mMinute, true);
                break;
        }

        return dialog;
    }

    /**
     * Moves an existing picker for id 0 to the stored hour and minute.
     */
    protected void PrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                final TimePickerDialog alert = (TimePickerDialog) dialog;
                alert.updateTime(mHour, mMinute);
                break;
        }
    }
}
