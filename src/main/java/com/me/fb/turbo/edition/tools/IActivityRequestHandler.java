/*
 * Declares requests game code sends to the host activity: showing ads, choosing ad type, and GPGS
 * sign-in, score, leaderboard and achievement calls.
 */
package com.me.fb.turbo.edition.tools;

public interface IActivityRequestHandler {
	void showAds(boolean show);

	void setAdType(int adType);

	boolean getSignedInGPGS();

	void loginGPGS();

	void submitScoreGPGS(int board, int score);

	void getLeaderboardGPGS(int board);

	void getAchievementsGPGS();

	void unlockAchievementGPGS(String achievementId);
}
