/*
 * Task that is run with a scheduler thread id and reports one.
 */
package renvolia.mobile.framework;

public interface ICustomRunnable {
	long getSchdeulerThrdId();
	void runTask(long schedularThreadId);
}
