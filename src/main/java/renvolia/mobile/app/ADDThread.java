package renvolia.mobile.app;

import renvolia.mobile.framework.DevThread;

/**
 * Runs one request of the ThreadMgr on its own MyADDThread
 */
class ADDThread extends DevThread
{
	private boolean _showProgress = false;

	ADDThread()
	{
		super();
	}

	@Override
	public void showProgress(boolean progress)
	{
		_showProgress = progress;
	}

	@Override
	public void start()
	{
		new MyADDThread(this, _showProgress).start();
	}
}
