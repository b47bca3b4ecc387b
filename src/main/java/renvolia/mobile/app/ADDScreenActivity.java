/*
 * Hosts one framework screen per activity. onCreate looks the ADDMainScreen up by the "id" extra
 * and binds it to this activity, and show() puts the screen's view tree on display and makes its
 * layout the active one. onResume, onPause and onDestroy keep the app's visibility flags, the ad
 * timer and the screen registry in step. Back goes through back() and showPreviousScreen(), which
 * update the framework's custom stack and finish either this activity or the whole app. Static
 * state (the activity on top, the live activities and the shown progress dialog) lets static
 * callers such as showProgress reach whichever screen is on display.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

import java.util.Timer;
import java.util.Vector;

/**
 * The activity showing one framework screen (an ADDMainScreen, found by the "id" extra)
 */
public class ADDScreenActivity extends Activity
{
	// the screen on top; the screens below it are on the framework's custom stack
	public static volatile ADDScreenActivity _currentActivity = null;
	// the progress dialog on display
	private static ProgressDialog _shownProgress = null;
	// the screen activities alive in the task
	private static Vector<ADDScreenActivity> _screens = new Vector<ADDScreenActivity>();

	/**
	 * Key of this activity's screen in the ADDMainScreen registry; onDestroy removes that entry
	 * only when the activity is finishing.
	 */
	protected int _index;
	protected ProgressDialog _progressdialog;

	private ADDMainScreen _screen;
	private Dialog _currentDialog = null;
	/**
	 * Ids passed to showDialog whose dialogs the Activity still caches; they are removed before
	 * another dialog is shown, so a reused id builds the new dialog.
	 */
	private Vector<Integer> _dialogIds = new Vector<Integer>();
	private Vector<View> _viewsToBeRemoved = new Vector<View>();
	private Timer _adTimer = null;
	/**
	 * False until the first onResume, so the layout just built in onCreate is not refreshed again
	 * at once; every later resume refreshes it.
	 */
	private boolean _resumed = false;

	public ADDMainScreen get_screen()
	{
		return _screen;
	}

	public void set_screen(ADDMainScreen screen)
	{
		_screen = screen;
	}

	protected void onCreateHome(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_screens.addElement(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreateHome(savedInstanceState);
		ADDApp.incrementActCreates(1);
		// The launching intent must carry extras with an "id"; getExtras() returns null when it
		// has none.
		_index = this.getIntent().getExtras().getInt("id");
		set_screen((ADDMainScreen)ADDMainScreen.get(_index));
		// No screen is registered under the index: the app is uninitialised and handed this
		// activity through setActivity2, and no show callback runs.
		if(get_screen()==null)
		{
			try {
				Trace.WriteInfo("ADDScreenActivity.OnCreate", "Recovering process state for" + _index);
				ADDApp.getTheApp().UnInit();
				ADDApp.getTheApp().setActivity2(this);
			}
			catch (Exception e) {
				e.printStackTrace();
				Trace.WriteInfo("ADDScreenActivity.OnCreate", e.getMessage());
			}
		}
		else
		{
			Trace.WriteInfo("ADDScreenActivity.OnCreate", "Recovering activity state for" + _index);
			// An activity recreated without finishing finds its screen still registered, since
			// onDestroy keeps it, so the screen is rebound to this new instance before its views
			// are built.
			get_screen().setScreenActivity(this);
			_progressdialog = new ProgressDialog(this);
			// builds the screen's views and calls show()
			get_screen()._showCallback.Call(null, null);
		}
	}

	/**
	 * Displays the screen and makes its layout the active one
	 */
	public void show()
	{
		ViewGroup vg = get_screen().getVG();
		// A View can have only one parent, so a tree still attached to an earlier activity's
		// window is detached first; setContentView would throw otherwise.
		if (vg.getParent() != null)
			((ViewGroup)vg.getParent()).removeView(vg);
		setContentView(vg);
		Application.getTheLM().setActiveLayout(get_screen().getADDContainer().getLayout());
		_currentActivity = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_currentActivity = this;
		ADDApp.getTheApp().setActVisible(true);
		ADDApp.getTheApp().setUserNavigating(false);
		if (get_screen() == null)
			return;

		Layout layout = get_screen().getADDContainer().getLayout();
		Application.getTheLM().setActiveLayout(layout);
		if (_resumed)
			Application.getTheLM().refreshLayout(layout);
		_resumed = true;
		// startAdTimer returns at once while a timer is set; onPause cancels it, so each resume
		// starts a new one.
		startAdTimer();
	}

	@Override
	protected void onPause()
	{
		if (_currentActivity == this)	// a screen under the one on top is already hidden
			ADDApp.getTheApp().setActVisible(false);
		stopAdTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		stopAdTimer();
		removeViews();
		try
		{
			if (_progressdialog != null && _progressdialog.isShowing())
				_progressdialog.dismiss();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		// Only a finishing activity drops its screen; a destroy for a configuration change keeps
		// it, so the recreated activity finds it in onCreate.
		if (isFinishing())
			ADDMainScreen.remove(_index);
		if (_currentActivity == this)
			_currentActivity = null;
		_screens.removeElement(this);
		super.onDestroy();
	}

	// rotates the ads of the screen every GlobalConfig 2190 seconds
	private void startAdTimer()
	{
		try
		{
			// At most one timer per activity, and only for a screen that has a composite of the
			// type tested here.
			if (_adTimer != null || !get_screen().HasCompositeType(18, -1))
				return;
			// The configured value is in seconds: 30 gives a first tick after 30000 ms and then
			// one every 30000 ms. Zero or less turns rotation off. Timer(true) runs on a daemon
			// thread.
			int delay = StoreMgr.getGlobalConfig(get_screen().getADDContainer().getLayout().getEventId()).GetAdTimervalue();
			if (delay <= 0)
				return;
			_adTimer = new Timer(true);
			_adTimer.schedule(new MyTimerTask(get_screen().getADDContainer()), delay * 1000L, delay * 1000L);
		}
		catch (Exception e)
		{
			// Failures are reported, not thrown, so onResume still completes.
			RenvoliaException.InnerException(e);
		}
	}

	private void stopAdTimer()
	{
		if (_adTimer != null)
		{
			_adTimer.cancel();
			_adTimer = null;
		}
	}

	/**
	 * Back: the drawer closes first, unsaved changes are confirmed, then the screen closes
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	private void back()
	{
		// Steps in order: without a screen the activity just finishes; an open right drawer is
		// only closed; onClose() returning false cancels the back; unsaved changes ask first;
		// otherwise the screen closes.
		if (get_screen() == null)
		{
			finish();
			return;
		}

		DrawerLayout dl = get_screen().getDrawerLayout();
		if (dl != null && dl.isDrawerOpen(Gravity.RIGHT))
		{
			dl.closeDrawer(Gravity.RIGHT);
			return;
		}

		if (!get_screen().onClose())
			return;

		Layout layout = get_screen().getADDContainer().getLayout();
		// Only layouts that ask for the dirty check are scanned. Discard frees dialog id 4 and
		// leaves the screen; cancel only frees the id.
		if (layout.getLookForDirtyComposites() && hasChanges(layout))
		{
			AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(ConstantString.Message.SAVEDISCARDCHANGES)
				.setCancelable(false)
				.setPositiveButton(ConstantString.Message.DISCARDCHANGES, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						endDialog(4);
						showPreviousScreen();
					}
				})
				.setNegativeButton(ConstantString.Message.CANCEL, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						endDialog(4);
					}
				})
				.create();
			setCurrentDialog(alert);
			showDialog(4);
			return;
		}

		showPreviousScreen();
	}

	private boolean hasChanges(Layout layout)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			try
			{
				Composite comp = ((LayoutCell)cells.elementAt(i)).getComposite();
				if (comp != null && comp.isDirty())
					return true;
			}
			catch (Exception e)
			{
				// a cell that was not rendered has nothing to save
			}
		}
		return false;
	}

	/**
	 * Closes this screen and goes back to the one below; on the home screen the application ends
	 */
	public void showPreviousScreen()
	{
		if (get_screen() == null)
		{
			finish();
			return;
		}

		// The top entry is read before manageStackForClose, which may change the stack. Its second
		// element is the activity whose screen comes back into view.
		Object[] top = (Object[])Application.LastElementofCustomStack();
		boolean nothingPopped = Application.getTheLM().manageStackForClose(this);
		// When manageStackForClose returns false and that entry holds a screen activity with a
		// screen, its layout is made active before this activity finishes.
		if (!nothingPopped && top != null && top[1] instanceof ADDScreenActivity)
		{
			ADDMainScreen previous = ((ADDScreenActivity)top[1]).get_screen();
			if (previous != null)
				Application.getTheLM().setActiveLayout(previous.getADDContainer().getLayout());
		}

		// The app ends on the home screen or when no other unfinishing screen activity is alive;
		// otherwise only this activity closes.
		if (this instanceof ADDHomeScreenActivity || !hasScreenBelow())
		{
			// nothing but the splash screen lies below the home screen
			finishAffinity();
			ADDApp.getTheApp().KillTheApp();
		}
		else
			finish();
	}

	private boolean hasScreenBelow()
	{
		// Any other live activity that is not finishing counts, wherever it sits in the stack.
		for (int i = 0; i < _screens.size(); i++)
		{
			ADDScreenActivity s = _screens.elementAt(i);
			if (s != this && !s.isFinishing())
				return true;
		}
		return false;
	}

	/**
	 * @param d the dialog shown by the next showDialog(id)
	 */
	public void setCurrentDialog(Dialog d)
	{
		// forget the dialogs shown before so that onCreateDialog runs again
		for (int i = 0; i < _dialogIds.size(); i++)
			removeDialog(_dialogIds.elementAt(i).intValue());
		_dialogIds.removeAllElements();
		// The next onCreateDialog returns this dialog, for whatever id showDialog is called with.
		_currentDialog = d;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Recording the id lets setCurrentDialog and endDialog drop the Activity's cached dialog
		// later; without that, showDialog with the same id would show the old dialog again.
		if (_currentDialog != null && !_dialogIds.contains(id))
			_dialogIds.addElement(id);
		return _currentDialog;
	}

	public void endDialog(int id)
	{
		try
		{
			// The given id is removed even when it was never recorded; dismiss runs only on a
			// dialog still showing.
			removeDialog(id);
			for (int i = 0; i < _dialogIds.size(); i++)
				removeDialog(_dialogIds.elementAt(i).intValue());
			_dialogIds.removeAllElements();
			if (_currentDialog != null && _currentDialog.isShowing())
				_currentDialog.dismiss();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		// Cleared even after a failure, so onCreateDialog returns null until a new dialog is set.
		_currentDialog = null;
	}

	/**
	 * @param v a view to take off its parent or off the window manager when the screen goes
	 */
	public void setViewsToBeRemoved(View v)
	{
		_viewsToBeRemoved.addElement(v);
	}

	private void removeViews()
	{
		for (int i = 0; i < _viewsToBeRemoved.size(); i++)
		{
			View v = _viewsToBeRemoved.elementAt(i);
			try
			{
				// A ViewGroup parent removes the view from itself; any other non-null parent is
				// the window root of a view added through the window manager, and that window is
				// removed immediately as the activity goes.
				ViewParent parent = v.getParent();
				if (parent instanceof ViewGroup)
					((ViewGroup)parent).removeView(v);
				else if (parent != null)
					getWindowManager().removeViewImmediate(v);
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}
		_viewsToBeRemoved.removeAllElements();
	}

	public static void showProgress(final String message)
	{
		// Dialogs must be shown on the main thread, so a call from another thread reposts itself
		// there and returns at once.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			ADDApp.getMainHandler().post(new Runnable()
			{
				public void run()
				{
					showProgress(message);
				}
			});
			return;
		}

		// The dialog goes on the activity on top at the time; nothing is shown when there is none
		// or it is finishing.
		ADDScreenActivity act = _currentActivity;
		if (act == null || act.isFinishing())
			return;
		try
		{
			if (act._progressdialog == null)
				act._progressdialog = new ProgressDialog(act);
			act._progressdialog.setMessage(message == null || message.length() == 0 ? "Loading..." : message);
			act._progressdialog.setIndeterminate(true);
			act._progressdialog.setCancelable(false);
			act._progressdialog.show();
			// Kept apart from the activity so stopProgress dismisses this dialog even after
			// another activity has come on top.
			_shownProgress = act._progressdialog;
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	public static void stopProgress()
	{
		// Same main-thread repost as showProgress.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			ADDApp.getMainHandler().post(new Runnable()
			{
				public void run()
				{
					stopProgress();
				}
			});
			return;
		}

		try
		{
			if (_shownProgress != null && _shownProgress.isShowing())
				_shownProgress.dismiss();
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		_shownProgress = null;
	}
}
