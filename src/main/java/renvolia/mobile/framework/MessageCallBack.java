/*
 * Callback whose Call ignores its arguments; LoginHandler passes it to its dialogs.
 */
package renvolia.mobile.framework;

class MessageCallBack implements ICallBack {

	@Override
	public void Call(CallContext callContext, Object data)
	{
	}

}
