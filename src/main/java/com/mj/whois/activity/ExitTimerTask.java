/*
 * Timer callback that clears MainActivity's exitPending flag, which closes the two-second
 * back-press exit window opened by onBackPressed.
 */
package com.mj.whois.activity;

import java.util.TimerTask;

final class ExitTimerTask extends TimerTask {
	final MainActivity owner;

	ExitTimerTask(MainActivity activity) {
		this.owner = activity;
	}

	public final void run() {
		this.owner.exitPending = false;
	}
}
