/*
 * Callback receiving an execution context and the Response of a finished request.
 */
package renvolia.mobile.framework;

public interface INotify {
	void Notify(ExecutionContext execCtx, Response resp);
}
