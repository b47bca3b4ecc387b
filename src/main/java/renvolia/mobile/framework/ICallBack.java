/*
 * Callback receiving a CallContext and an untyped data object.
 */
package renvolia.mobile.framework;

public interface ICallBack{
	void Call(CallContext ctx, Object data);
}
