/*
 * Pairs an ErrorObject with an untyped return value. The no-argument form uses ErrorObject(0, "")
 * and a null return value.
 */
package renvolia.mobile.framework;

public class Response {
	Object _Ret;
	ErrorObject _Error;
	
	public Response(ErrorObject errobj, Object ret) {
		this._Error = errobj;
		setRetObject(ret);
	}
	
	public Response(){
		this._Error = new ErrorObject(0, "");
		setRetObject(null);
	}
	
	public void setRetObject(Object ret){
		this._Ret = ret;
	}
	
	public Object getRetObject(){
		return this._Ret;
	}
	
	public ErrorObject getError(){
		return this._Error;
	}
}
