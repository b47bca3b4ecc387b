/*
 * Unit of work returning a Response; FilterRequestLocal implements it for local filter queries.
 */
package renvolia.mobile.framework;

public interface IRunnable {

	public Response Run();
}
