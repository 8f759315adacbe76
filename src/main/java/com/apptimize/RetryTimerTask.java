package com.apptimize;

import java.util.TimerTask;

/**
 * Timer task that hands its work over to the main queue.
 */
class RetryTimerTask extends TimerTask {
	final DashboardLink settingsManager;
	
	RetryTimerTask(final DashboardLink settingsManager) {
		this.settingsManager = settingsManager;
	}

	@Override
	public void run() {
		// Queue up the work instead of running it on the timer thread
		settingsManager.mainQ.post(DashboardLink.queue, new ReconnectTask(this));
	}
	
}
