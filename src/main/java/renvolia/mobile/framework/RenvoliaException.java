/*
 * Checked exception that carries an integer error code along with its message, and getMessage
 * returns the message given to the constructor. InnerException only logs an exception and prints
 * its stack trace.
 */
package renvolia.mobile.framework;

public class RenvoliaException extends Exception
{
    private int _errorCode;
    private String _msg;
    
    public RenvoliaException(int errorCode, String msg)
    {        
        super(msg);
        _errorCode = errorCode;
        _msg = msg;        
    }

    public static void InnerException(Exception ex)
    {
        Trace.WriteError("RenvoliaException.InnerException", ex.getMessage());
        ex.printStackTrace();
    }

    public int getErrorCode()
    {
        return _errorCode;
    }

    @Override
    public String getMessage()
    {
        return _msg;
    }

}
