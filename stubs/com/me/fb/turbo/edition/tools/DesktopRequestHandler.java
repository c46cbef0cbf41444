package com.me.fb.turbo.edition.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.badlogic.gdx.Gdx;

/**
 * Desktop stand-in for the ad network and Google Play Games services. Nothing is shown or sent
 * anywhere: it keeps what those services would keep (the ad on screen and its type, the sign-in,
 * each board's best score, the unlocked achievements) and prints each change a player would see.
 */
public class DesktopRequestHandler implements IActivityRequestHandler {
	private boolean adShown;
	private int adType;
	private boolean adShownSeen;
	private int adTypeSeen;
	private boolean adReportPending;

	private boolean signedIn;
	private final Map<Integer, Integer> bestScores = new HashMap<Integer, Integer>();
	private final Set<String> unlocked = new TreeSet<String>();

	@Override
	public void showAds(boolean show) {
		adShown = show;
		reportAdAfterFrame();
	}

	@Override
	public void setAdType(int adType) {
		this.adType = adType;
		reportAdAfterFrame();
	}

	/**
	 * The game hides and shows the ad again within a frame to reload it, and repeats that every
	 * frame, so the ad is reported once the frame is over, and only when what is on screen changed.
	 */
	private void reportAdAfterFrame() {
		if (adReportPending)
			return;
		adReportPending = true;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				adReportPending = false;
				if (adShown != adShownSeen || (adShown && adType != adTypeSeen))
					System.out.println(adShown ? "Ad shown, type " + adType : "Ad hidden");
				adShownSeen = adShown;
				adTypeSeen = adType;
			}
		});
	}

	@Override
	public boolean getSignedInGPGS() {
		return signedIn;
	}

	@Override
	public void loginGPGS() {
		if (signedIn)
			return;
		signedIn = true;
		System.out.println("Signed in to the games services");
	}

	/** Board 0 is the level board, board 1 the targets board. */
	@Override
	public void submitScoreGPGS(int board, int score) {
		Integer best = bestScores.get(board);
		if (best != null && best >= score)
			return;
		bestScores.put(board, score);
		System.out.println("New best on board " + board + ": " + score);
	}

	@Override
	public void getLeaderboardGPGS(int board) {
		Integer best = bestScores.get(board);
		System.out.println("Board " + board + ": " + (best == null ? "no score yet" : "best " + best));
	}

	@Override
	public void getAchievementsGPGS() {
		System.out.println("Achievements unlocked: " + unlocked);
	}

	@Override
	public void unlockAchievementGPGS(String achievementId) {
		if (unlocked.add(achievementId))
			System.out.println("Achievement unlocked: " + achievementId);
	}
}
