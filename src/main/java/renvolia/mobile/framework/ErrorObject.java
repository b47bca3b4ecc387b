/*
 * Pairs an error code with its message, both set by the constructor; the fields remain writable by
 * other classes in this package.
 */
package renvolia.mobile.framework;

public class ErrorObject {
	
	public int getErrorCode(){
		return _ErrorCode;
	}
	
	public String getErrorMsg(){
		return _ErrorMsg;
	}
	
	int _ErrorCode;
	
	public ErrorObject(int errorCode, String msg){
		_ErrorCode = errorCode;
		_ErrorMsg = msg;
	}
	
	String _ErrorMsg;

}
