/*
 * Plays the game headlessly to check it end to end. Each test builds a Headless engine and the
 * recording Services, then drives FBTurboEdition one render() per frame through click, frames,
 * seconds and until. Touches, keys and tilt are set on the engine before a frame and cleared after
 * it. Outcomes are read back three ways: the game's private fields through reflection, the calls
 * logged by Services and by the engine's audio proxies, and the local score.txt. The helpers
 * start, play, newRun and crash chain these steps, so each test begins from a known screen.
 */
package com.me.fb.turbo.edition;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.me.fb.turbo.edition.tools.IActivityRequestHandler;

/**
 * The game, played through FBTurboEdition frame by frame over the shipped data/.
 * Touches are window pixels (the window is the 480 x 320 virtual screen), y from the top.
 */
public class FBTurboEditionTest {
	/** The test's own ads and games services: it records what the game asks of them. */
	static class Services implements IActivityRequestHandler {
		/**
		 * Read by getSignedInGPGS; tests flip it mid-run to see how the game reacts once sign-in
		 * succeeds.
		 */
		boolean signedIn;
		/**
		 * Every request, in call order, as text such as "submit 0 50"; tests clear it to look at
		 * one stretch only.
		 */
		final List<String> calls = new ArrayList<String>();

		public void showAds(boolean show) {
			calls.add("showAds " + show);
		}

		public void setAdType(int adType) {
			calls.add("setAdType " + adType);
		}

		public boolean getSignedInGPGS() {
			return signedIn;
		}

		public void loginGPGS() {
			calls.add("login");
		}

		public void submitScoreGPGS(int board, int score) {
			calls.add("submit " + board + " " + score);
		}

		public void getLeaderboardGPGS(int board) {
			calls.add("board " + board);
		}

		public void getAchievementsGPGS() {
			calls.add("achievements");
		}

		public void unlockAchievementGPGS(String achievementId) {
			calls.add("unlock " + achievementId);
		}
	}

	Headless engine;
	Services services;
	FBTurboEdition game;

	@Before
	public void setUp() {
		engine = new Headless();
		services = new Services();
		// Deletes the saved records, so each test starts from a missing score file.
		Gdx.files.local("score.txt").delete();
	}

	@Test
	public void startOpensTheTitleWithMusicAndAScoreFile() {
		start();
		assertEquals(4, state());
		assertTrue(engine.audio.contains("bgmusic.mp3 setLooping [true]"));
		assertTrue(engine.audio.contains("bgmusic.mp3 play"));
		assertEquals("0:0", score());

		// A file holding "7", with no colon, is back to "0:0" after create, as the assertion below
		// requires.
		Gdx.files.local("score.txt").writeString("7", false);
		start();
		assertEquals("0:0", score());
	}

	// The back button of the high-scores screen, too
	@Test
	public void titleButtonsLeadToHighScoresAndInfoAfterTheirPressedFrame() {
		start();
		// The button shows pressed first: state stays 4 through 12 frames with menuBtnValue 2, and
		// is 6 after 18.
		click(300, 220);
		seconds(0.2f);
		assertEquals(4, state());
		assertEquals(2, number("menuBtnValue"), 0);
		seconds(0.1f);
		assertEquals(6, state());

		seconds(1.1f);
		click(240, 300);
		seconds(0.3f);
		assertEquals(4, state());

		click(150, 220);
		seconds(0.2f);
		assertEquals(1, number("menuBtnValue"), 0);
		seconds(0.1f);
		assertEquals(7, state());
	}

	@Test
	public void infoButtonStartsAFreshRunOneSecondLater() {
		start();
		click(150, 220);
		seconds(0.3f);
		TiledMapTileLayer oldLayer = layer();
		// Overwrites a map cell so that the next run can be checked for a freshly loaded map (id 7
		// again).
		oldLayer.setCell(25, 3, oldLayer.getCell(0, 1));
		int textures = Texture.getNumManagedTextures();

		click(240, 280);
		seconds(0.3f);
		assertEquals(0, state());
		seconds(0.9f);
		assertEquals(0, state());
		seconds(0.1f);
		assertEquals(1, state());
		assertEquals(7, layer().getCell(25, 3).getTile().getId());
		// An unchanged count of managed textures means the reset left no extra textures behind.
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	// Keys and tilt inside the band, scrolling, level, fire rate
	@Test
	public void playingMovesScrollsRaisesTheLevelAndFires() {
		play();
		engine.keys.add(Keys.UP);
		seconds(0.2f);
		// Twelve frames of UP leave spriteY at exactly 288.
		assertEquals(288, number("spriteY"), 0);
		engine.keys.clear();
		engine.keys.add(Keys.S);
		seconds(0.5f);
		// From 288 to 213 in 30 frames is 2.5 px per frame downward.
		assertEquals(213, number("spriteY"), 0.5f);
		engine.keys.clear();
		engine.tilt = 1;
		seconds(1);
		// From 213 to 168 over 60 frames of tilt 1 is 0.75 px per frame.
		assertEquals(168, number("spriteY"), 0.5f);
		engine.tilt = 0;

		float mapX = game.mapX;
		seconds(1);
		assertEquals(mapX + 2.5f, game.mapX, 0.01f);
		game.mapX = 35;
		seconds(0.1f);
		// Setting mapX to 35 gives level 3 within 6 frames.
		assertEquals(3, (int) number("level"));

		engine.touchX = 240;
		engine.touchY = 160;
		engine.touched = true;
		// Seventeen frames of a held touch produce three bullets and three shot sounds.
		frames(17);
		engine.touched = false;
		assertEquals(3, game.bullets.size());
		assertEquals(3, Collections.frequency(engine.audio, "shot.wav play"));
	}

	// A wall takes a bullet, a target counts once and opens, a tile 9 sends it back
	@Test
	public void bulletsMeetWallsTargetsAndTilesThatSendThemBack() {
		play();
		seconds(4.5f);
		click(240, 160);
		seconds(0.75f);
		assertTrue("a bullet that reaches the wall ahead is removed", game.bullets.isEmpty());

		engine.keys.add(Keys.DOWN);
		seconds(1.25f);
		engine.keys.clear();
		click(240, 160);
		// Waits up to 60 frames for the bullet to leave play, here by hitting the target.
		until(() -> game.bullets.isEmpty(), 1);
		seconds(0.2f);
		assertEquals(1, number("targets"), 0);
		assertEquals(1, layer().getCell(25, 3).getTile().getId());
		assertEquals(1, state());

		seconds(0.5f);
		click(240, 160);
		until(() -> game.bullets.get(0).velocity.x < 0, 1.5f);
		assertEquals(-2.5f, game.bullets.get(0).velocity.x, 0);
		until(() -> state() == 2, 1.5f);
		// spriteX + 12 is compared to 33 * 32 = 1056, the left edge of column 33 at 32 px per
		// tile.
		assertTrue("the bullet came back before the player met the tile", number("spriteX") + 12 < 33 * 32);
		assertTrue(engine.audio.contains("explosion.wav play"));
	}

	@Test
	public void crashIntoAWallExplodesThenShowsGameOver() {
		play();
		until(() -> state() == 2, 8);
		// Same front edge as above, here at or past column 25 (x 800).
		assertTrue(number("spriteX") + 12 >= 25 * 32);
		assertTrue(engine.audio.contains("explosion.wav play"));
		seconds(0.5f);
		assertEquals(2, state());
		until(() -> state() == 3, 1.5f);
	}

	@Test
	public void pauseKeepsTheRunAndResumesIt() {
		play();
		game.mapX = 35;
		engine.keys.add(Keys.DOWN);
		seconds(0.5f);
		engine.keys.clear();
		float mapX = game.mapX, spriteY = number("spriteY"), level = number("level");

		click(20, 20);
		assertEquals(5, state());
		seconds(1);
		assertTrue("the pause touch fires no bullet", game.bullets.isEmpty());
		click(150, 220);
		until(() -> state() == 1, 0.5f);
		assertEquals(mapX, game.mapX, 0.05f);
		assertEquals(spriteY, number("spriteY"), 0);
		assertEquals(level, number("level"), 0.01f);

		click(20, 20);
		click(300, 220);
		seconds(0.3f);
		assertEquals(4, state());
	}

	@Test
	public void gameOverWritesOnlyBeatenRecords() {
		// Stored records 2 levels and 5 targets; the run below beats the first and not the second,
		// so the file becomes "3:5".
		Gdx.files.local("score.txt").writeString("2:5", false);
		play();
		game.mapX = 35;
		crash();
		assertEquals("3:5", score());
		assertEquals(3, number("highscore"), 0);
		assertEquals(5, number("targethighscore"), 0);

		click(150, 250);
		seconds(0.3f);
		assertEquals(7, state());
		newRun();
		crash();
		assertEquals("3:5", score());
		click(300, 250);
		seconds(0.3f);
		assertEquals(4, state());
	}

	@Test
	public void everyThirdGameOverShowsTheAdWithACloseButton() {
		play();
		for (int run = 1; run <= 3; run++) {
			services.calls.clear();
			crash();
			// adCounter counts game overs; the close button only appears on the third.
			assertEquals(run, game.adCounter);
			assertTrue(services.calls.contains("showAds true"));
			if (run == 3)
				break;
			assertEquals("setAdType 0", callsStartingWith("setAdType").get(0));
			assertFalse(game.adCloseBtnFlag);
			click(150, 250);
			seconds(0.3f);
			assertEquals("showAds false", services.calls.get(services.calls.size() - 1));
			newRun();
		}
		seconds(1);
		assertEquals(Collections.singletonList("setAdType 1"), callsStartingWith("setAdType"));
		assertTrue(game.adCloseBtnFlag);
		// One second after the third game over, adDisplayTime is asserted at 9 within 0.1.
		assertEquals(9, game.adDisplayTime, 0.1f);

		// The ad's close button; the asserted tail shows it switches to type 0, hides and shows
		// the ad.
		click(119, 40);
		assertFalse(game.adCloseBtnFlag);
		assertEquals(Arrays.asList("setAdType 0", "showAds false", "showAds true"),
				services.calls.subList(services.calls.size() - 3, services.calls.size()));
	}

	@Test
	public void boardsAndAchievementsOpenOnlyWhenSignedIn() {
		start();
		click(300, 220);
		seconds(1.4f);
		assertEquals(6, state());
		services.calls.clear();
		openBoardsAndAchievements();
		// Not signed in, each of the three buttons only asks for a login.
		assertEquals(Arrays.asList("login", "login", "login"), services.calls);

		click(240, 130);
		assertEquals(4, services.calls.size());
		services.signedIn = true;
		seconds(2.1f);
		// After 2.1 s with the service reporting signed in, the game's own signedIn field is 1.
		assertEquals(1, game.signedIn);
		openBoardsAndAchievements();
		assertEquals(Arrays.asList("login", "login", "login", "login", "board 0", "board 1", "achievements"), services.calls);
	}

	@Test
	public void gameOverSubmitsOnceWhenSignedInAndUnlocksReachedThresholds() {
		play();
		// With this mapX the run submits level 50 and, with 10 targets, unlocks all three asserted
		// achievements.
		game.mapX = 23 + 49 * 6;
		set("targets", 10f);
		crash();
		seconds(0.2f);
		assertTrue(callsStartingWith("submit").isEmpty());

		services.signedIn = true;
		seconds(0.5f);
		assertEquals(Arrays.asList("submit 0 50", "submit 1 10", "unlock YOUR_ACHIEVEMENT_ID_LEVEL_10",
				"unlock YOUR_ACHIEVEMENT_ID_LEVEL_50", "unlock YOUR_ACHIEVEMENT_ID_TARGETS_10"),
				callsStartingWith("submit", "unlock"));
	}

	private void start() {
		game = new FBTurboEdition(services);
		game.create();
	}

	/** Starts the game and a run through the title and info screens. */
	private void play() {
		start();
		click(150, 220);
		seconds(0.3f);
		newRun();
	}

	/** From the info screen: its button, then the one-second reset. */
	private void newRun() {
		click(240, 280);
		until(() -> state() == 1, 1.5f);
	}

	/** Dives into the floor, then waits out the explosion. */
	private void crash() {
		engine.keys.add(Keys.DOWN);
		until(() -> state() == 2, 2);
		engine.keys.clear();
		// A dive always ends with the sprite at y 32.
		assertEquals(32, number("spriteY"), 0);
		until(() -> state() == 3, 1.5f);
	}

	/** The level board, the targets board and the achievements, one after the other. */
	private void openBoardsAndAchievements() {
		for (int y : new int[] { 170, 210, 250 }) {
			click(240, y);
			seconds(0.3f);
		}
	}

	private void click(int x, int y) {
		engine.touchX = x;
		engine.touchY = y;
		engine.touched = true;
		// Exactly one frame sees the touch, so the game gets one press and the next frame a
		// release.
		game.render();
		engine.touched = false;
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++)
			game.render();
	}

	private void seconds(float seconds) {
		// Frames are rounded from seconds at 1/60 s each: 0.2 s is 12 frames, 0.75 s is 45.
		frames(Math.round(seconds / Headless.FRAME));
	}

	private void until(BooleanSupplier condition, float seconds) {
		// Checks before each frame; the budget counts down from round(seconds * 60) and fails once
		// it reaches 0 with the condition still false.
		for (int i = Math.round(seconds / Headless.FRAME); !condition.getAsBoolean(); i--) {
			assertTrue("timed out", i > 0);
			game.render();
		}
	}

	/** The calls to the ads and games services whose text starts with one of the prefixes. */
	private List<String> callsStartingWith(String... prefixes) {
		List<String> calls = new ArrayList<String>();
		for (String call : services.calls)
			for (String prefix : prefixes)
				if (call.startsWith(prefix))
					calls.add(call);
		return calls;
	}

	private String score() {
		return Gdx.files.local("score.txt").readString();
	}

	private int state() {
		return (int) number("state");
	}

	private TiledMapTileLayer layer() {
		return (TiledMapTileLayer) ((TiledMap) field("map")).getLayers().get(0);
	}

	/**
	 * Reads any numeric private field as a float; int fields such as state are cast back by the
	 * callers.
	 */
	private float number(String name) {
		return ((Number) field(name)).floatValue();
	}

	private Object field(String name) {
		try {
			// getDeclaredField sees only fields declared on FBTurboEdition itself; a wrong name
			// fails the test through the AssertionError below.
			Field field = FBTurboEdition.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void set(String name, Object value) {
		try {
			Field field = FBTurboEdition.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
