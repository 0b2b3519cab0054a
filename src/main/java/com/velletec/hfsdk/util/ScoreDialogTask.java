package com.velletec.hfsdk.util;

import com.velletec.hfsdk.ui.ScoreSdk;

final class ScoreDialogTask implements Runnable {

	final ScoreCore owner;
	private final int score;

	ScoreDialogTask(ScoreCore scoreCore, int score) {
		this.owner = scoreCore;
		this.score = score;
	}

	@Override
	public final void run() {
		ScoreCore.jsInterface.getScoreDialog(String.valueOf(score));
		if (null != ScoreSdk.scoreManager) {
			ScoreSdk.scoreManager.addScore(score);
		}
	}
}
