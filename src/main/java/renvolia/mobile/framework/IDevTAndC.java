/*
 * Terms and conditions screen that can be shown and reports through a callback.
 */
package renvolia.mobile.framework;

public interface IDevTAndC {
	void show();

	void setCallback(ICallBack ctx);
}
