package com.apptimize;

import java.util.TimerTask;

/**
 * Timer task that hands its work over to the main queue.
 */
class RetryTimerTask extends TimerTask {
	final SettingsManager settingsManager;
	
	RetryTimerTask(final SettingsManager settingsManager) {
		this.settingsManager = settingsManager;
	}

	@Override
	public void run() {
		// Queue up the work instead of running it on the timer thread
		settingsManager.mainQ.post(SettingsManager.queue, new ReconnectTask(this));
	}
	
}
