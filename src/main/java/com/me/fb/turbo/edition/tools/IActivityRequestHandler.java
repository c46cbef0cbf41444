package com.me.fb.turbo.edition.tools;

/**
 * Android-side callbacks for ads and Google Play Games services, called from shared game code.
 */
public interface IActivityRequestHandler {
	void showAds(boolean show);

	void setAdyType(int adType);

	boolean getSignedInGPGS();

	void loginGPGS();

	void submitScoreGPGS(int score, int level);

	void getLeaderboardGPGS(int level);

	void getAchievementsGPGS();

	void unlockAchievementGPGS(String achievementId);
}
