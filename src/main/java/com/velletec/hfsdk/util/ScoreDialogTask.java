/*
 * Runnable that shows the earned-points dialog through DevInstallGetterTask's static JS interface,
 * passing the score as text, then adds the same score through ScoreSdk's shared ScoreManager.
 */
package com.velletec.hfsdk.util;

import com.velletec.hfsdk.ui.ScoreSdk;

final class ScoreDialogTask implements Runnable {

	final DevInstallGetterTask owner;
	private final int score;

	ScoreDialogTask(DevInstallGetterTask task, int score) {
		this.owner = task;
		this.score = score;
	}

	@Override
	public final void run() {
		DevInstallGetterTask.jsInterface.getScoreDialog(String.valueOf(score));
		// scoreManager stays null until ScoreSdk.getInstance has run, and then the points are not
		// added.
		if (null != ScoreSdk.scoreManager) {
			ScoreSdk.scoreManager.addScore(score);
		}
	}
}
