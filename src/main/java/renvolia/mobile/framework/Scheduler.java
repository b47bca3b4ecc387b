/*
 * A TimerTask that schedules itself on a new Timer in its constructor. Each time it fires, it
 * calls runTask with a random long id, but only while a runnable is set and its
 * getSchdeulerThrdId() returns -1.
 */
package renvolia.mobile.framework;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler extends TimerTask {

	private  ICustomRunnable _runnable = null;
	private boolean _cancelled = false;
	Random rn = new Random();
	

	public Scheduler(ICustomRunnable r, long delayMsecs) {
		_runnable = r;
		Timer myTimer = new Timer();
		myTimer.schedule(this, delayMsecs);
	}

	public Scheduler(ICustomRunnable r, long firstRunMsecs,
			long subsequentRunsMsecs) {
		// A negative first delay or a non-positive period leaves the task unscheduled with a null
		// runnable.
		if( firstRunMsecs < 0 || subsequentRunsMsecs <= 0)
			return;
		_runnable = r;
		Timer myTimer = new Timer();
		myTimer.schedule(this, firstRunMsecs, subsequentRunsMsecs);
	}

	/**
	 * Records cancellation for isCancelled before cancelling the TimerTask.
	 */
	public boolean cancel() {
		_cancelled = true;
		return super.cancel();
	}

	public void run() {
		
		if (_runnable != null  && _runnable.getSchdeulerThrdId() == -1 ) {
			long id = rn.nextLong();
			_runnable.runTask(id);
		}
	}
	
	public boolean isCancelled() {
		return _cancelled;
	}

}
