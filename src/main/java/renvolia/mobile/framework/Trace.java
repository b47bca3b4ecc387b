/*
 * Forwards info and error log lines to the device utility set by Init. Calls made before Init are
 * skipped, and exceptions from the utility are reported through RenvoliaException instead of
 * thrown.
 */
package renvolia.mobile.framework;

public class Trace {
	
	static IDevUtil _util = null;
	
	public static void Init()
	{
		_util = Application.getTheApp().GetDeviceFactory().GetUtil();
	}

	public static void WriteInfo(String tag, String msg)
	{
		try 
		{
			if(_util!=null)
				_util.WriteInfo(tag, msg);
		} 
		catch(Exception ex) 
		{
			RenvoliaException.InnerException(ex);
		}
	}

	
	public static void WriteError(String tag, String msg)
	{
		try
		{			
			if (_util != null)
				_util.WriteError(tag, msg);
		} 
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
	}
	
}
