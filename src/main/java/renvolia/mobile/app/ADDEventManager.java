/*
 * Copies records of several layouts into the Android device calendar through its calendar content
 * provider, and removes earlier copies so each record appears once. The public update methods walk
 * a DAOInstanceData's RecordList and choose the records to touch by a status, object-type or
 * add-flag property. For each chosen record they call RemoveFromGoogleCalendar and then, unless
 * the record is cancelled or deleted, AddToGoogleCalendar, inside the shared static lock. Both of
 * those methods read title, times and instance id from one record's DataList using the same
 * property ids. AddToGoogleCalendar writes a "***type-instance***" marker into the event
 * description, and RemoveFromGoogleCalendar finds earlier copies by that marker, or failing that
 * by title, times and type prefix.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class ADDEventManager implements IDevEventManager
{
  /**
   * Shared by every caller of RemoveFromGoogleCalendar/AddToGoogleCalendar in this class. A
   * remove-then-add pair runs under it so another thread's pair cannot fall between the two steps
   * and leave two copies of the same event in the calendar.
   */
  private static Object eventManagerLock = new Object();

    // Appointment table
    static final int PROPID_APPOINTMENT_ID = 1005701;
    /**
     * Property ids that are matched against DAOPropertyData.Id in the extraction switches below.
     * Ids from different record layouts fall into the same case, so one switch can read any of
     * these layouts into the same title, location, description, time and instance fields.
     */
    static final int PROPID_APPOINTMENT_LOCATION = 1005705;
    static final int PROPID_APPOINTMENT_SUBJECT = 1005706;
    static final int PROPID_APPOINTMENT_COMMENTS = 1005707;
    /**
     * Used only by updateAppointmentsInCalendar to choose remove, replace or skip for each
     * appointment record.
     */
    static final int PROPID_APPOINTMENT_STATUS = 1005709;
    static final int PROPID_APPOINTMENT_START_DATE_TIME = 1005712;
    static final int PROPID_APPOINTMENT_END_DATE_TIME = 1005713;
    static final int PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL = 1005738;
    static final int PROPID_APPOINTMENT_PROP1 = 1005741;

    // Conference Event table
    static final int PROPID_CONF_EVENT_ID = 2300201;
    static final int PROPID_CONF_EVENT_TOPIC = 2300202;
    static final int PROPID_CONF_EVENT_DESC = 2300206;
    static final int PROPID_CONF_EVENT_ENDDATE = 2300209;
    static final int PROPID_CONFERENCE_EVENT_LOCATION = 2300222;
    static final int PROPID_CONFERENCE_EVENT_START_DATETIME = 2300232;
    static final int PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED = 2300540;
    static final int PROPID_CONFERENCE_EVENT_MAP = 2300221;

    // Calendar table
    static final int PROPID_CALENDAREVENT_EVENTOBJECTTYPE = 1200004204;
    static final int PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE = 1200004205;
    static final int PROPID_CALENDAREVENT_START = 1200004202;
    static final int PROPID_CALENDAREVENT_END = 1200004203;
    static final int PROPID_CALENDAREVENT_TITLE = 1200004214;
    static final int PROPID_CALENDAREVENT_DESCRIPTION = 1200004215;
    static final int PROPID_CALENDAREVENT_LOCATION = 1200004236;

    // Generic Event List
    static final int PROPID_GENERALEVENT_ID = 1200004301;
    static final int PROPID_GENERALEVENT_DESCRIPTION = 1200004303;
    static final int PROPID_GENERALEVENT_TITLE = 1200004302;
    static final int PROPID_GENERALEVENT_START_DATETIME = 1200004304;
    static final int PROPID_GENERALEVENT_END_DATETIME = 1200004305;
    static final int PROPID_GENERALEVENT_END_TIME = 1200004308;
    static final int PROPID_GENERALEVENT_START_TIME = 1200004307;
    static final int PROPID_GENERALEVENT_DATE = 1200004306;

    static final int PROPID_CONFEX_PAPER_AUTHORS = 1200011009;
    static final int PROPID_CONFEX_PAPER_PROP21 = 1200011030;
    static final int PROPID_CONFEX_PAPER_PROP1 = 1200011017;
    static final int PROPID_CONFEX_PAPER_CONFEX_PAPER_ID = 1200011002;
    static final int PROPID_CONFEX_PAPER_TITLE = 1200011006;
    static final int PROPID_CONFEX_PAPER_DTSTART = 1200011032;
    static final int PROPID_CONFEX_PAPER_DTEND = 1200011033;

    static final int PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID = 1200012804;
    static final int PROPID_ASH_SCHEDULE_TITLE = 1200012807;
    static final int PROPID_ASH_SCHEDULE_DTSTART = 1200012808;
    static final int PROPID_ASH_SCHEDULE_DTEND = 1200012809;
    static final int PROPID_ASH_SCHEDULE_LOCATION = 1200012810;
    /**
     * The value of this property must parse to 1 for updateASHScheduleInCalendar to copy a
     * schedule record. A missing property counts as 0.
     */
    static final int PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR = 1200012811;
    /**
     * Read into the same "other name" field as the appointment ids above, so its value is also
     * prepended to the title as "Appointment with: ...".
     */
    static final int PROPID_ATTENDEE_ALIAS = 2300014;

    public void syncCalendar(DAOInstanceData ahData)
    {
    }

    /**
     * Replaces the calendar copy of a single record, but only when calendar sync for the session
     * is reported as 1; any other value leaves the calendar untouched. The remove runs first so
     * that adding the record a second time replaces the old event instead of duplicating it. The
     * objType given here becomes the type part of the description marker, so later removals must
     * pass the same type to find it.
     */
    public static void addEventDataToCalendar(int objType, DAOInstanceData theDao, int sessID)
    {
        int AddToCalendarIsEnabled = 0;
        AddToCalendarIsEnabled = ActionRequestLocal.getCalendarSyncEnabled(sessID);
        if (AddToCalendarIsEnabled == 1)
        {
          synchronized(eventManagerLock) {
            RemoveFromGoogleCalendar(objType, theDao, sessID);
            AddToGoogleCalendar(objType, theDao, sessID);
          }
        }
    }

    /**
     * Applies the appointment status of each record to the device calendar when the global
     * CopyApptToCal setting is on. The index of the status property is found once, in the first
     * record, and reused for every later record, so all records must share that property layout.
     * If the first record has no status property, the method returns without touching anything.
     * Every call uses object type 10058 for the marker.
     */
    public static void updateAppointmentsInCalendar(DAOInstanceData theDao, int sessID)
    {
        int i = 0;
        int statusInt = 0;

        if (theDao == null || theDao.RecordList == null || theDao.RecordList.size() == 0) return;

        boolean addApptToCal = StoreMgr.getGlobalConfig(sessID).CopyApptToCal();

        if (addApptToCal == true)
        {
            int statusPropId = -1;

            // walk the nodes
            DAOPropertyData propData = null;
            for (Enumeration t = theDao.RecordList.elements(); t.hasMoreElements();)
            {
                DAOInstanceData opaqueRecord = (DAOInstanceData) t.nextElement();
                // Runs only for the first record. After this, statusPropId is a fixed index into
                // every record's DataList.
                if (-1 == statusPropId)
                {
                    for (i = 0; i < opaqueRecord.DataList.size(); ++i)
                    {
                        if (PROPID_APPOINTMENT_STATUS == ((DAOPropertyData) opaqueRecord.DataList.elementAt(i)).Id)
                        {
                            statusPropId = i;
                            break;
                        }
                    }

                    // could not find property
                    if (-1 == statusPropId)
                        return;
                }

                propData = (DAOPropertyData) opaqueRecord.DataList.elementAt(statusPropId);
                statusInt = 0;
                // A non-numeric status throws NumberFormatException out of this method, because
                // nothing here catches it. Records after the failing one are not processed.
                statusInt = Integer.parseInt(propData.Value);

                switch (statusInt)
                {
                    // Status 1 adds nothing, so a new appointment first reaches the calendar when
                    // it arrives with status 2.
                    case 1: // new: nothing to do
                        break;
                    case 3: // Canceled
                    case 4: // Deleted
                        synchronized(eventManagerLock) {
                          RemoveFromGoogleCalendar(10058, opaqueRecord, sessID);
                        }
                        break;
                    // An update is a delete followed by an insert, not an in-place edit. The new
                    // event therefore gets a new calendar id, and any changes the user made to the
                    // old event are lost.
                    case 2: // Updated
                        synchronized(eventManagerLock) {
                            RemoveFromGoogleCalendar(10058, opaqueRecord, sessID);
                            AddToGoogleCalendar(10058, opaqueRecord, sessID);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }



    /**
     * Replaces the calendar copy of each record whose event object type is 23003 or 12000044 and
     * ignores every other type. As in updateAppointmentsInCalendar, the index of the type property
     * comes from the first record and is reused for the rest. The type read from the record is
     * also the objTypeID passed on, so these events are marked with their own type instead of a
     * fixed one.
     */
    public static void updateCalendarEventInCalendar(DAOInstanceData theDao, int sessID)
    {
        if (theDao == null || theDao.RecordList == null || theDao.RecordList.size() == 0) return;

        int i = 0;

        int evtObjTypePropId = -1;

        // walk the nodes
        DAOPropertyData propData = null;
        int evntObjType;
        for (Enumeration t = theDao.RecordList.elements(); t.hasMoreElements();)
        {
            DAOInstanceData opaqueRecord = (DAOInstanceData) t.nextElement();
            if (-1 == evtObjTypePropId)
            {
                for (i = 0; i < opaqueRecord.DataList.size(); ++i)
                {
                    if (PROPID_CALENDAREVENT_EVENTOBJECTTYPE == ((DAOPropertyData) opaqueRecord.DataList.elementAt(i)).Id)
                    {
                        evtObjTypePropId = i;
                        break;
                    }
                }

                // could not find property
                if (-1 == evtObjTypePropId)
                    return;
            }

            propData = (DAOPropertyData) opaqueRecord.DataList.elementAt(evtObjTypePropId);
            evntObjType = 0;
            // A non-numeric type value throws NumberFormatException to the caller. Records after
            // the failing one are not processed.
            evntObjType = Integer.parseInt(propData.Value);

            switch (evntObjType)
            {
            case 23003:
            case 12000044:
                synchronized (eventManagerLock)
                {
                    RemoveFromGoogleCalendar(evntObjType, opaqueRecord, sessID);
                    AddToGoogleCalendar(evntObjType, opaqueRecord, sessID);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
    *   Updates the calendar with the ASH Schedule entries of the schedule view
    */
    public static void updateASHScheduleInCalendar(DAOInstanceData theDao, int sessID)
    {
        if (theDao == null || theDao.RecordList == null || theDao.RecordList.size() == 0) return;

        int startDateTimeId = -1;
        int endDtatimeId = -1;
        int AddPapersToDeviceCalendarId = -1;

        // walk the nodes
        DAOPropertyData propData = null;
        for (Enumeration t = theDao.RecordList.elements(); t.hasMoreElements();)
        {
            DAOInstanceData opaqueRecord = (DAOInstanceData) t.nextElement();
            // Runs for the first record only. When both a schedule id and a paper id are present
            // for the same role, the one later in DataList wins, because the loop does not break
            // on a match.
            if (-1 == startDateTimeId)
            {
                for (int i = 0; i < opaqueRecord.DataList.size(); ++i)
                {
                    propData = (DAOPropertyData) opaqueRecord.DataList.elementAt(i);
                    if (PROPID_ASH_SCHEDULE_DTSTART == propData.Id || PROPID_CONFEX_PAPER_DTSTART == propData.Id)
                    {
                        startDateTimeId = i;
                    }
                    else if (PROPID_ASH_SCHEDULE_DTEND == propData.Id || PROPID_CONFEX_PAPER_DTEND == propData.Id)
                    {
                        endDtatimeId = i;
                    }
                    else if (PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR == propData.Id)
                    {
                        AddPapersToDeviceCalendarId = i;
                    }
                }

                // could not find property
                if (-1 == startDateTimeId || -1 == endDtatimeId)
                    return;
            }

            propData = (DAOPropertyData) opaqueRecord.DataList.elementAt(startDateTimeId);
            DAOPropertyData propDataDTEnd = (DAOPropertyData) opaqueRecord.DataList.elementAt(endDtatimeId);
            DAOPropertyData propDataAddPapersToDevice = (-1 == AddPapersToDeviceCalendarId) ? null : (DAOPropertyData) opaqueRecord.DataList.elementAt(AddPapersToDeviceCalendarId);
            String startDateTime = propData.Value;
            String endDteTime = propDataDTEnd.Value;
            // A non-numeric flag throws NumberFormatException out of this method.
            int addToDeviceCalendar = (propDataAddPapersToDevice == null) ? 0 : Integer.parseInt(propDataAddPapersToDevice.Value);

            if (startDateTime.length() < 0)
                return;
            if (startDateTime == null)
                return;
            if (endDteTime.length() < 0)
                return;
            if (endDteTime == null)
                return;

            if (addToDeviceCalendar == 1)   // 1 = add this event to the device calendar
            {
                synchronized(eventManagerLock) {
                    RemoveFromGoogleCalendar(12000111, opaqueRecord, sessID);
                    AddToGoogleCalendar(12000111, opaqueRecord, sessID);
                }
            }
        }
    }

    /**
     * Builds one calendar event from the properties of a single record and inserts it, with an
     * optional reminder. The loop maps each known property id to a field, so when a field appears
     * more than once, the last value in DataList order wins. Start and end must both come out
     * positive, or nothing is inserted. Every exception, from parsing or from the provider, is
     * caught at the end and logged. The caller sees no error, and the event simply does not
     * appear.
     */
    public static void AddToGoogleCalendar(int objTypeID, DAOInstanceData theDao, int sessID)
    {
        try
        {
            String[] projection = new String[]{"_id", "name"};

            // The configured IANA zone id is used twice: to turn the wall-clock times in the
            // record into UTC instants, and as the event's own time zone.
            String ianaDisplayTimeZone = StoreMgr.getGlobalConfig(sessID).GetMCiPhoneConfTZ();
            TimeZone tz = TimeZone.getTimeZone(ianaDisplayTimeZone);
            if (null == tz) return;
            tz.getDisplayName();
            // The reminder flag and interval are read once per call. The reminder is only written
            // when the flag is exactly 1.
            int createReminder = StoreMgr.getGlobalConfig(sessID).GetMCApptReminder();
            int reminderInterval = StoreMgr.getGlobalConfig(sessID).GetMCApptReminderInterval();
            // Integer division by 60 truncates. A configured value of 900 becomes 15 and 90
            // becomes 1, and the result is stored as the reminder's MINUTES.
            reminderInterval = (int) reminderInterval/60;

            int instance_id = -1;
            String topic = null, desc = null, location = null, otherName = null;
            long dtstart = -1, dtend = -1;

            int propertyId;
            String propertyValue;
            DAOPropertyData propData = null;
            SimpleDateFormat dateformat = null;

            // The content resolver comes from the app's current activity, so this needs that
            // activity to exist when the call is made.
            Activity activity = ADDApp.getTheApp().getActivity();

            for (int i = 0; i < theDao.DataList.size(); ++i)
            {
                propData = (DAOPropertyData) theDao.DataList.elementAt(i);
                propertyId = propData.Id;
                propertyValue = propData.Value;

                switch (propertyId)
                {
                    case PROPID_APPOINTMENT_ID:
                    case PROPID_CONF_EVENT_ID:
                    case PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
                    case PROPID_GENERALEVENT_ID:
                    case PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
                    case PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
                        // The instance id becomes the second half of the description marker. If no
                        // id property is present, it stays -1 and the marker reads "type--1".
                        instance_id = Integer.parseInt(propertyValue);
                        break;

                    case PROPID_APPOINTMENT_LOCATION:
                    case PROPID_CONFERENCE_EVENT_MAP:
                    case PROPID_CONFERENCE_EVENT_LOCATION:
                    case PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED:
                    case PROPID_CALENDAREVENT_LOCATION:
                    case PROPID_CONFEX_PAPER_PROP1:
                    case PROPID_CONFEX_PAPER_PROP21:
                    case PROPID_ASH_SCHEDULE_LOCATION:
                        {
                          // Empty or null location values are skipped, so an earlier non-empty
                          // location is not overwritten by a later blank one.
                          if ((propertyValue != null) && (propertyValue.length() > 0))
                          {
                              //
                              // A '±' separates multiple values of a single property;
                              // keep only the value after it.
                              //
                              int rightPilcrowIndex = -1;
                              rightPilcrowIndex = propertyValue.indexOf("±");
                              if (rightPilcrowIndex >= 0)
                              {
                                  // Only the first '±' counts. For "A±B±C" this gives "B±C", and a
                                  // trailing '±' gives an empty location.
                                  propertyValue = propertyValue.substring(rightPilcrowIndex+1);
                              }
                              location = propertyValue;
                          }
                        }
                        break;

                    case PROPID_APPOINTMENT_SUBJECT:
                    case PROPID_CONF_EVENT_TOPIC:
                    case PROPID_CALENDAREVENT_TITLE:
                    case PROPID_GENERALEVENT_TITLE:
                    case PROPID_CONFEX_PAPER_TITLE:
                    case PROPID_ASH_SCHEDULE_TITLE:
                        topic = propertyValue;
                        break;

                    case PROPID_APPOINTMENT_COMMENTS:
                    case PROPID_CONF_EVENT_DESC:
                    case PROPID_CALENDAREVENT_DESCRIPTION:
                    case PROPID_GENERALEVENT_DESCRIPTION:
                    case PROPID_CONFEX_PAPER_AUTHORS:
                        desc = propertyValue;
                        break;

                    case PROPID_APPOINTMENT_START_DATE_TIME:
                    case PROPID_CALENDAREVENT_START:
                    case PROPID_CONFEX_PAPER_DTSTART:
                    case PROPID_ASH_SCHEDULE_DTSTART:
                        {
                            // Reads the millisecond count out of a "/Date(n)/" value. For example,
                            // "/Date(36000000)/" loses "/Date" to give "(36000000)/", then ")/" to
                            // give "(36000000"; indexOf("(") is 0, so the digits from index 1
                            // parse to 36000000. Any other text left after the digits makes
                            // parseLong throw, and the outer catch ends the insert.
                            String startDateJSON = (propertyValue).replaceAll("/Date", "");
                            startDateJSON = startDateJSON.replace(")/", "");
                            int j = startDateJSON.indexOf("(");
                            dtstart = Long.parseLong((startDateJSON.substring(j+1)));

                            // The parsed number is treated as wall-clock time in the configured
                            // zone, and subtracting that zone's offset turns it into a UTC
                            // instant. With an offset of +3600000 (one hour), 36000000 becomes
                            // 32400000.
                            int startOffset = tz.getOffset(dtstart);
                            dtstart = dtstart - startOffset;
                        }
                        break;

                    case PROPID_APPOINTMENT_END_DATE_TIME:
                    case PROPID_CALENDAREVENT_END:
                    case PROPID_CONFEX_PAPER_DTEND:
                    case PROPID_ASH_SCHEDULE_DTEND:
                        {
                            String endDateJSON = (propertyValue).replaceAll("/Date", "");
                            endDateJSON = endDateJSON.replace(")/", "");
                            int k = endDateJSON.indexOf("(");
                            dtend = Long.parseLong((endDateJSON.substring(k+1)));

                            int endOffset = tz.getOffset(dtend);
                            dtend = dtend - endOffset;
                        }
                        break;

                    case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
                    case PROPID_APPOINTMENT_PROP1:
                    case PROPID_ATTENDEE_ALIAS:
                        otherName = propertyValue;
                        break;

                    // These properties come either in the "/Date(n)/" form or as formatted text.
                    // The prefix check chooses the parser, and both branches then apply the same
                    // zone shift.
                    case PROPID_CONFERENCE_EVENT_START_DATETIME:
                    case PROPID_GENERALEVENT_START_DATETIME:
                        {
                            if (propertyValue.startsWith("/Date"))
                            {
                                String startDateJSON = (propertyValue).replaceAll("/Date", "");
                                startDateJSON = startDateJSON.replace(")/", "");
                                int j = startDateJSON.indexOf("(");
                                dtstart = Long.parseLong((startDateJSON.substring(j+1)));

                                int startOffset = tz.getOffset(dtstart);
                                dtstart = dtstart - startOffset;
                            }
                            else
                            {
                                //
                                // Parse the string to convert it to GMT time before calling any of
                                // Time methods.  The formatted string conforms to 12 hour
                                // wall clock time format
                                //
                                dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a", Locale.ENGLISH);
                                // Parsing as GMT yields the wall-clock fields as if they were UTC,
                                // which is what the offset subtraction below expects. The English
                                // locale lets day and month names and AM/PM parse on devices set
                                // to other languages. Text that does not fit the pattern throws
                                // ParseException and aborts the insert.
                                dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                Date startdatetime = dateformat.parse(propertyValue);
                                dtstart = startdatetime.getTime();

                                int startOffset = tz.getOffset(dtstart);
                                dtstart = dtstart - startOffset;
                            }
                        }
                        break;

                    case PROPID_CONF_EVENT_ENDDATE:
                    case PROPID_GENERALEVENT_END_DATETIME:
                        {
                            if (propertyValue.startsWith("/Date"))
                            {
                                String endDateJSON = (propertyValue).replaceAll("/Date", "");
                                endDateJSON = endDateJSON.replace(")/", "");
                                int k = endDateJSON.indexOf("(");
                                dtend = Long.parseLong((endDateJSON.substring(k+1)));
                                int endOffset = tz.getOffset(dtend);
                                dtend = dtend - endOffset;
                            }
                            else
                            {
                                // Parse the string to convert it to GMT time before calling any of
                                // Time methods.  The formatted string conforms to 12 hour
                                // wall clock time format
                                //
                                dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a", Locale.ENGLISH);
                                dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));

                                Date enddatetime = dateformat.parse(propertyValue);
                                dtend = enddatetime.getTime();

                                int endOffset = tz.getOffset(dtend);
                                dtend = dtend - endOffset;
                            }
                        }
                        break;
                }
            }


            // The prefix is added here and in RemoveFromGoogleCalendar in the same way, so the
            // title-based fallback in removal can still match. If no title was found, topic
            // becomes "Appointment with: X\nnull".
            if (otherName != null && otherName.length() != 0)
            {
                otherName = String.format("Appointment with: %s", otherName);
                topic = String.format("%s\n%s", otherName, topic);
            }

            if (String.valueOf(dtstart) == null || String.valueOf(dtstart).length() < 0)
                return;
            // The -1 default means no end time was found. A missing end, like a missing start
            // below, stops the insert.
            if (dtend <= 0)
                return;
            if (String.valueOf(dtend) == null || String.valueOf(dtend).length() < 0)
                return;
            if (dtstart <= 0)
                return;

            String eventUri = "";
            String remindersUri = "";
            ContentValues values;

            // API level 7 and below use the older "calendar" provider authority. Later levels use
            // "com.android.calendar". Events and reminders must use the same authority.
            if (Build.VERSION.SDK_INT <= 7)  // Android 2.1.0 == 7
            {
                Uri.parse("content://calendar/calendars");
                eventUri = "content://calendar/events";
                remindersUri = "content://calendar/reminders";
            }
            else
            {
                // Android 2.2 == 8, 2.3 == 9, 3.0 == 11
                Uri.parse("content://com.android.calendar/calendars");
                eventUri = "content://com.android.calendar/events";
                remindersUri = "content://com.android.calendar/reminders";
            }

            String delim = System.getProperty("line.separator");
            String APPDESC = "---Do not modify anything below---";

            // The marker ties the calendar event back to its record, e.g. objTypeID 10058 and
            // instance 42 give "10058-42". RemoveFromGoogleCalendar looks for exactly this text
            // between "***" pairs.
            String dataString = String.format("%s-%s", Integer.toString(objTypeID), Integer.toString(instance_id));
            // The description is the record's text, four line separators, the "do not modify"
            // line, one more separator, then "***type-instance***". A null description becomes
            // empty, so the marker is always written.
            String msg = String.format("%s%s%s%s%s%s%s***%s***",
                       desc == null ? "" : desc, delim, delim, delim, delim, APPDESC, delim, dataString);

            values = new ContentValues();

            // Events always go to the calendar with id 1.
            values.put(CalendarContract.Events.CALENDAR_ID, 1);     // Only need one calendar for now, pick the default one
            values.put(CalendarContract.Events.TITLE, topic);
            values.put(CalendarContract.Events.DESCRIPTION, msg);
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            values.put(CalendarContract.Events.DTSTART, dtstart);
            values.put(CalendarContract.Events.DTEND, dtend);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, ianaDisplayTimeZone);
            // HAS_ALARM is set even when no reminder row is written below.
            values.put(CalendarContract.Events.HAS_ALARM, 1);     // 0 for false; 1 for true

            Uri eventInsertUri = activity.getContentResolver().insert(Uri.parse(eventUri), values);
            // The provider returns the new row's URI, and its last path segment is the event id
            // that the reminder row must reference. A null URI throws here, and the outer catch
            // ends the call without a reminder.
            long eventID = Long.parseLong(eventInsertUri.getLastPathSegment());

            // Only when the reminder setting is 1 is a single alert-style reminder added, using
            // the minute count computed above.
            if (createReminder == 1)
            {
                ContentValues reminderValues = new ContentValues();
                reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminderValues.put(CalendarContract.Reminders.MINUTES, reminderInterval);
                reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                activity.getContentResolver().insert(Uri.parse(remindersUri), reminderValues);
            }
        }
        catch (Exception e)
        {
            // If the event was inserted but the reminder insert failed, the event stays in the
            // calendar without its reminder. Nothing is rolled back.
            e.printStackTrace();
            Trace.WriteInfo("ADDCalendarEvent.AddToGoogleCalendar()", "Exception");
        }
    }

    /**
     * Deletes the calendar copy of a record, found by reading the same properties
     * AddToGoogleCalendar reads and then querying events near the record's time range. An event
     * whose description holds the exact "***type-instance***" marker is deleted right away and
     * ends the search. Otherwise, one event with the same title, start, end and type prefix is
     * deleted. At most one event is deleted per call. Every exception is caught and logged, and
     * the cursor is closed in every case.
     */
    public static void RemoveFromGoogleCalendar(int objTypeID, DAOInstanceData theDao, int sessID)
    {
        Cursor c = null;
        try
        {
            String[] projection = new String[]{"_id", "name"};

            String ianaDisplayTimeZone = StoreMgr.getGlobalConfig(sessID).GetMCiPhoneConfTZ();
            TimeZone tz = TimeZone.getTimeZone(ianaDisplayTimeZone);

            // property data id and value
            int propertyId;
            String propertyValue;

            // variables to extract property values
            int instance_id = -1;
            String topic = null;
            long dtstart = -1, dtend = -1;
            SimpleDateFormat dateformat = null;
            String otherName = null;

            Activity activity = ADDApp.getTheApp().getActivity();
            Context context = activity;

            int i = 0;
            DAOPropertyData propData = null;

            // Only the properties used for matching are read here: instance id, title, times and
            // other name. Location and description play no part in removal.
            for (i = 0; i < theDao.DataList.size(); ++i)
            {
                propData = (DAOPropertyData) theDao.DataList.elementAt(i);
                propertyId = propData.Id;
                propertyValue = propData.Value;

                switch (propertyId)
                {
                    case PROPID_APPOINTMENT_ID:
                    case PROPID_CONF_EVENT_ID:
                    case PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
                    case PROPID_GENERALEVENT_ID:
                    case PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
                    case PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
                        instance_id = Integer.parseInt(propertyValue);
                        break;

                    case PROPID_APPOINTMENT_SUBJECT:
                    case PROPID_CONF_EVENT_TOPIC:
                    case PROPID_CALENDAREVENT_TITLE:
                    case PROPID_GENERALEVENT_TITLE:
                    case PROPID_CONFEX_PAPER_TITLE:
                    case PROPID_ASH_SCHEDULE_TITLE:
                        topic = propertyValue;
                        break;

                    case PROPID_APPOINTMENT_START_DATE_TIME:
                    case PROPID_CALENDAREVENT_START:
                    case PROPID_CONFEX_PAPER_DTSTART:
                    case PROPID_ASH_SCHEDULE_DTSTART:
                        {
                            String startDateJSON = (propertyValue).replaceAll("/Date", "");
                            startDateJSON = startDateJSON.replace(")/", "");
                            int j = startDateJSON.indexOf("(");
                            // The same parsing and zone shift as in AddToGoogleCalendar, so the
                            // same record gives the same millisecond values that were stored. The
                            // fallback match below compares against those values.
                            dtstart = Long.parseLong((startDateJSON.substring(j+1)));

                            int startOffset = tz.getOffset(dtstart);
                            dtstart = dtstart - startOffset;
                        }
                        break;

                    case PROPID_APPOINTMENT_END_DATE_TIME:
                    case PROPID_CALENDAREVENT_END:
                    case PROPID_CONFEX_PAPER_DTEND:
                    case PROPID_ASH_SCHEDULE_DTEND:
                        {
                            String endDateJSON = (propertyValue).replaceAll("/Date", "");
                            endDateJSON = endDateJSON.replace(")/", "");
                            int k = endDateJSON.indexOf("(");
                            dtend = Long.parseLong((endDateJSON.substring(k+1)));

                            int endOffset = tz.getOffset(dtend);
                            dtend = dtend - endOffset;
                        }
                        break;

                    case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
                    case PROPID_APPOINTMENT_PROP1:
                    case PROPID_ATTENDEE_ALIAS:
                        otherName = propertyValue;
                        break;

                    case PROPID_CONFERENCE_EVENT_START_DATETIME:
                    case PROPID_GENERALEVENT_START_DATETIME:
                        {
                            if (propertyValue.startsWith("/Date"))
                            {
                                String startdatetimeJSON = (propertyValue).replaceAll("/Date", "");
                                startdatetimeJSON = startdatetimeJSON.replace(")/", "");
                                int j = startdatetimeJSON.indexOf("(");
                                dtstart = Long.parseLong((startdatetimeJSON.substring(j+1)));

                                int startOffset = tz.getOffset(dtstart);
                                dtstart = dtstart - startOffset;
                            }
                            else
                            {
                                //
                                // Parse the string to convert it to GMT time before calling any of
                                // Time methods.  The formatted string conforms to 12 hour
                                // wall clock time format
                                //
                                dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a", Locale.ENGLISH);
                                dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                Date startdatetime = dateformat.parse(propertyValue);
                                dtstart = startdatetime.getTime();

                                int startOffset = tz.getOffset(dtstart);
                                dtstart = dtstart - startOffset;
                            }
                        }
                        break;

                    case PROPID_CONF_EVENT_ENDDATE:
                    case PROPID_GENERALEVENT_END_DATETIME:
                        {
                            if (propertyValue.startsWith("/Date"))
                            {
                                String enddatetimeJSON = (propertyValue).replaceAll("/Date", "");
                                enddatetimeJSON = enddatetimeJSON.replace(")/", "");
                                int j = enddatetimeJSON.indexOf("(");
                                dtend = Long.parseLong((enddatetimeJSON.substring(j+1)));

                                int startOffset = tz.getOffset(dtend);
                                dtend = dtend - startOffset;
                            }
                            else
                            {
                                //
                                // Parse the string to convert it to GMT time before calling any of
                                // Time methods.  The formatted string conforms to 12 hour
                                // wall clock time format
                                //
                                dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a", Locale.ENGLISH);
                                dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                Date enddatetime = dateformat.parse(propertyValue);
                                dtend = enddatetime.getTime();

                                int startOffset = tz.getOffset(dtend);
                                dtend = dtend - startOffset;
                            }
                        }
                        break;
                }
            }


            // The title is built exactly as AddToGoogleCalendar built it, so the title comparison
            // in the fallback can succeed for events this class created.
            if (otherName != null)
            {
                if (otherName.length() != 0)
                {
                    // Prepend otherName to title
                    otherName = String.format("Appointment with: %s", otherName);
                    topic = String.format("%s\n%s", otherName, topic);
                }
            }

            boolean exactMatch = false;

            if (String.valueOf(dtstart) == null || String.valueOf(dtstart).length() < 0)
                return;
            // As with insertion, a missing end time (still -1) means there is nothing to search
            // for.
            if (dtend <= 0)
                return;
            if (String.valueOf(dtend) == null || String.valueOf(dtend).length() < 0)
                return;
            // Ends the search unless start is later than seven days after epoch. This keeps the
            // lowered search bound computed below positive and also catches a missing start (-1).
            if ((dtstart - 604800000) <= 0)
                return;

            String eventUri = "";

            // The authority must match the one AddToGoogleCalendar used, or the query will not see
            // its events.
            if (Build.VERSION.SDK_INT <= 7)  // Android 2.1.0 == 7
            {
                Uri.parse("content://calendar/calendars");
                eventUri = "content://calendar/events";
            }
            else
            {
                // Android 2.2 == 8, 2.3 == 9, 3.0 == 11
                Uri.parse("content://com.android.calendar/calendars");
                eventUri = "content://com.android.calendar/events";
            }

            Uri uriEventToDelete = null;

            // The full marker, such as "10058-42", finds the exact copy. The prefix "10058-" is
            // used only when the title and times already match, to confirm the event came from
            // this class for the same type.
            String dataString = String.format("%s-%s", Integer.toString(objTypeID), Integer.toString(instance_id));
            String dataStringForTitleSearch = String.format("%s-", Integer.toString(objTypeID));

            // The window reaches seven days before the start and seven days after the end. For a
            // record running from 700000000 to 703600000, events are searched with dtstart from
            // 95200000 to dtend of 1308400000. An event is found only if it lies entirely inside
            // that window.
            long startdtstart = dtstart - 604800000;   // extend the search range; 604800000 == 7 days in milli seconds
            long enddtstart = dtend + 604800000;      // extend the search range; 604800000 == 7 days in milli seconds
            // Rows flagged as deleted by the provider are left out, so an event already removed
            // but not yet synced is not matched again.
            String selection = String.format("(dtstart >= %s AND dtend <= %s AND (deleted != %s))", startdtstart, enddtstart, 1);

            Uri CALENDAR_URI = Uri.parse(eventUri);
            String COLUMNS[] = new String[]
                {
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.DESCRIPTION
                };

            // A null cursor fails at the first getColumnIndex and is handled by the catch below.
            c = context.getContentResolver().query(CALENDAR_URI, COLUMNS, selection, null, null);

            int propId_id = c.getColumnIndex(CalendarContract.Events._ID);
            int propId_title = c.getColumnIndex(CalendarContract.Events.TITLE);
            int propId_dtstart = c.getColumnIndex(CalendarContract.Events.DTSTART);
            int propId_dtend = c.getColumnIndex(CalendarContract.Events.DTEND);
            int propId_description = c.getColumnIndex(CalendarContract.Events.DESCRIPTION);

            if (c.moveToFirst())
            {
                do
                {
                    String id = c.getString(propId_id);
                    String title = c.getString(propId_title);
                    String dtStart = c.getString(propId_dtstart);
                    String dtEnd = c.getString(propId_dtend);
                    String eventDescription = c.getString(propId_description);

                    if (null != eventDescription)
                    {
                        // attempt to find the exact match
                        int k = eventDescription.indexOf((String.format("***%s***", dataString)));
                        // The exact marker takes priority. The first matching row is deleted, and
                        // the break stops the scan, so further exact copies of the same record
                        // stay in the calendar.
                        if (k > -1)
                        {
                            Uri uri = ContentUris.withAppendedId(CALENDAR_URI, Long.parseLong(id));
                            int rows = context.getContentResolver().delete(uri, null, null);
                            String deletedLog = Integer.toString(rows);
                            // The number of deleted rows is logged under the tag "CAL".
                            Log.d("CAL", deletedLog);
                            exactMatch = true;
                            break;
                        }

                        if (null != title)
                        {
                            // The fallback compares the stored start and end as strings with the
                            // millisecond values computed above. It therefore only matches when
                            // the record still has the same title and times as when it was
                            // inserted.
                            if (title.equals(topic) &&
                                dtStart.equals(String.valueOf(dtstart)) &&
                                dtEnd.equals(String.valueOf(dtend)))
                            {
                                // try to find the data match
                                k = eventDescription.indexOf((String.format("***%s", dataStringForTitleSearch)));
                                if (k > -1)
                                {
                                    // The fallback is not deleted inside the loop. When several
                                    // rows match, the last one in cursor order is kept, and it is
                                    // deleted only after the scan.
                                    uriEventToDelete = ContentUris.withAppendedId(CALENDAR_URI, Long.parseLong(id));
                                }
                            }
                        }
                    }
                } while (c.moveToNext());
            }

            // Closed here on the normal path. The finally block closes it only if an exception
            // skipped this line.
            c.close();

            // The fallback is used only when no exact match was deleted, so one call never removes
            // two events.
            if (!exactMatch && (uriEventToDelete != null))
            {
                context.getContentResolver().delete(uriEventToDelete, null, null);
            }

        }
        catch (Exception e)
        {
            // Any failure, such as a bad number in a property or a provider error, ends the
            // removal quietly. An add that follows may then leave a second copy in the calendar.
            e.printStackTrace();
            Trace.WriteInfo("ADDCalendarEvent.RemoveFromGoogleCalendar()", "Exception");
        }
        finally
        {
            // The isClosed check avoids a second close after the normal-path close above.
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
    }

}
