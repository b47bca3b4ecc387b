package renvolia.mobile.app;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ui.Composite;

/**
 * Shows the next ad of an advertisement composite (posted on the main thread by MyTimerTask)
 */
class AdRunnable implements Runnable
{
	Composite _comp;

	AdRunnable(Composite comp)
	{
		_comp = comp;
	}

	public void run()
	{
		try
		{
			_comp.Refresh(null);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}
}
