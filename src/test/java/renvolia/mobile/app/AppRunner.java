package renvolia.mobile.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with a new sandbox for every test: each test starts the app as in a new process, since the
 * app keeps its state in static fields (as a phone's process does until it ends).
 */
public class AppRunner extends RobolectricTestRunner
{
	/**
	 * Counts created configurations; each one gets its own excluded class name.
	 */
	private static int process;

	public AppRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		// The name only has to change per test; it makes every configuration differ, so
		// Robolectric builds a new sandbox instead of reusing one.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass("process." + ++process).build();
	}
}
