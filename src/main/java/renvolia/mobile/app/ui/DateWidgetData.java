/*
 * Opens a date picker for a button whose tag holds a date as tick text, and writes the picked date
 * back into that button. The constructor reads the tag and turns it into a Date in the default
 * zone or in GMT. initialize then fills the year, month name, day and weekday fields, and
 * CreateDialog seeds the picker from them before the constructor registers it with
 * ADDScreenActivity and shows it. On a pick, the listener refreshes those fields and rewrites the
 * button text and tag through updateDisplay. It then marks the composite dirty and closes the
 * dialog, and for a date and time field it goes on to initTimeWidgetData.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class DateWidgetData extends Dialog {

    private int mYear;
    /**
     * Holds a month name taken from MONTHS rather than an index; getMonth maps it back to an index
     * for the picker.
     */
    private String mMonth;
    private int mDay;
    private String mDayOfWeek;
    private Button DateBtn;
    private Context context;
    private ADDComposite _addcomposite = null;


    DateWidgetData(final Activity context, Button DateBtn, ADDComposite addComposite) {

        super(context);

        this.context = context;

        _addcomposite = addComposite;

        String getCaption = null;

        try
        {
            // The tag is expected to be tick text; a null or non-numeric tag throws here and lands
            // in the catch, which falls back to now.
            getCaption = (String)DateBtn.getTag();

            Long value = 0L;

            if(_addcomposite._composite.getCDValue("useCtxTZ").equals("true"))
                value = ADDComposite.ConvertToLongUTC(getCaption);
            else
                value = Long.parseLong(getCaption);

            Date date;
            TimeZone zone = TimeZone.getDefault();

            // A tag of "0" or a non-positive value means no date is set yet, so the picker opens
            // on today in the default zone.
            if (value > 0 && getCaption != null && !getCaption.equals("0"))
            {
                date = new Date(value);
                if (!_addcomposite._composite.getCDValue("useCtxTZ").equals("true"))
                    zone = TimeZone.getTimeZone("GMT"); // onDateSet stores GMT ticks
            }
            else
                date = new Date(); //now

            initialize(date, zone);
        }
        catch(Exception ex)
        {
            Calendar c = initialize(new Date(), TimeZone.getDefault());

            // Replacing the caption with the current ticks makes the nonzero check below write
            // today into the button.
            getCaption = Long.toString(c.getTime().getTime());
        }

        this.DateBtn = DateBtn;

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = Constants.DateConstants.MONTHS[monthOfYear];
                mDay = dayOfMonth;

                // The calendar starts at the current instant, and set(year, month, day) changes
                // only the date fields, so the ticks keep the current GMT time of day on the
                // picked date.
                Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                cal.set(year, monthOfYear, dayOfMonth);

                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is used
                // directly as the array index.
                mDayOfWeek = Constants.DateConstants.DAYSOFWEEK[cal.get(Calendar.DAY_OF_WEEK) ];

                Date getSelectedDate;
                long ticks = 0;

                getSelectedDate = cal.getTime();

                ticks = getSelectedDate.getTime();

                updateDisplay(ticks);

                _addcomposite.setDirty(true);

                ((ADDScreenActivity)context).endDialog(0);

                if (_addcomposite.getFieldType(DateBtn) == Constants.PropertyType.PT_DATETIME) // date and time: the time is asked next
                    _addcomposite.initTimeWidgetData(context, DateBtn, _addcomposite);
            }
        };

        // A nonzero caption reformats the button from the fields just set, so its text matches its
        // tag before the picker opens; a "0" tag leaves the button as it is.
        if(Long.parseLong(getCaption) != 0)
        {
            updateDisplay(Long.parseLong(getCaption));
        }

        // Id 1 must match the case in CreateDialog and the id given to showDialog; any other id
        // yields a null dialog.
        Dialog currentDialog = CreateDialog(1);

        ((ADDScreenActivity)context).setCurrentDialog(currentDialog);

        ((ADDScreenActivity)context).showDialog(1);
    }

    /**
     * Builds a calendar in the given zone and moves it to date, except for the epoch instant,
     * which leaves it at now. It copies year, month name, day and weekday into the fields and
     * returns the calendar so the catch path can read its ticks.
     */
    private Calendar initialize(Date date, TimeZone zone)
    {
        Calendar c = Calendar.getInstance(zone);

        if (date.compareTo(new Date(0)) != 0)
            c.setTime(date);

        mYear = c.get(Calendar.YEAR);
        mMonth = Constants.DateConstants.MONTHS[c.get(Calendar.MONTH)];
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mDayOfWeek = Constants.DateConstants.DAYSOFWEEK[c.get(Calendar.DAY_OF_WEEK)];

        return c;
    }

    DatePickerDialog.OnDateSetListener dateSetListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * Receives updated data and updates the display layout
     */
    protected void updateDisplay(long ticks) {
        // Text runs weekday, month, day padded to two digits, then year with a trailing space, so
        // day 5 shows as 05; the tag takes the ticks passed in unchanged.
        DateBtn.setText(
                new StringBuilder()
                        .append(mDayOfWeek).append(", ")
                        .append(mMonth).append(" ")
                        .append(pad(mDay)).append(", ")
                        .append(mYear).append(" "));

        DateBtn.setTag(Long.toString(ticks));
    }

    private static String pad(int c) {
        // Pads to two digits: 7 gives "07", 12 gives "12".
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    protected Dialog CreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 1:

                // getMonth turns the stored name back into the zero-based month index that
                // DatePickerDialog expects.
                dialog = new DatePickerDialog(context, dateSetListener, mYear, getMonth(mMonth), mDay);
                break;
        }

        return dialog;
    }

    /**
     * Moves an existing picker for id 1 back to the stored year, month and day.
     */
    protected void PrepareDialog(int id, Dialog dialog) {

        switch (id) {
            case 1:
                final DatePickerDialog alert = (DatePickerDialog) dialog;

                alert.updateDate(mYear, getMonth(mMonth), mDay);
                break;
        }
    }

    /**
     * Case-insensitive linear search over MONTHS; when no name matches, the loop runs out and the
     * result is MONTHS.length.
     */
    static int getMonth(String month) {
        int counter = 0;
        for (counter = 0; counter < Constants.DateConstants.MONTHS.length; counter++) {
            if (Constants.DateConstants.MONTHS[counter].equalsIgnoreCase(month)) { break; }
        }
        return counter;
    }
}
