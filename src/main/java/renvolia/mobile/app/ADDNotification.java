package renvolia.mobile.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.IDevNotification;
import renvolia.mobile.framework.RenvoliaException;

/**
 * Keeps the push notification counts of the events ("evsdict": "<eventId>-<count>" tokens separated by spaces)
 */
public class ADDNotification implements IDevNotification
{
	private volatile boolean _isCallInProgress = false;

	public ADDNotification()
	{
	}

	@Override
	public boolean GetSetisCallInProgress()
	{
		return _isCallInProgress;
	}

	/**
	 * The event is being looked at: its push count goes back to 0.
	 * @param mObjectID_Event the event
	 * @param refreshNotifs true when the event's home is opened: the notifications in the status bar are cleared too
	 */
	@Override
	public void RefreshNotifications(int mObjectID_Event, boolean refreshNotifs)
	{
		_isCallInProgress = true;
		try
		{
			ADDApp app = ADDApp.getTheApp();
			SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
			String evs = prefs.getString(ConstantString.Misc.PN_EVS, "");

			StringBuffer sb = new StringBuffer();
			String[] tokens = evs.split(" ");
			for (int i = 0; i < tokens.length; i++)
			{
				if (tokens[i].length() == 0 || tokens[i].startsWith(mObjectID_Event + "-"))
					continue;
				sb.append(tokens[i]).append(" ");
			}
			sb.append(mObjectID_Event).append("-0");

			prefs.edit().putString(ConstantString.Misc.PN_EVS, sb.toString())
				.putBoolean(ConstantString.Misc.Reset_PN_COUNT, false).commit();

			if (refreshNotifs)
			{
				NotificationManager nm = app.getNotificationManager();
				if (nm == null)
					nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(ADDConstants.CustomR.id.CK_notifId());
				nm.cancel(ADDConstants.CustomR.id.CK_msgId());
				nm.cancel(ADDConstants.CustomR.id.CK_ancId());
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		finally
		{
			_isCallInProgress = false;
		}
	}
}
