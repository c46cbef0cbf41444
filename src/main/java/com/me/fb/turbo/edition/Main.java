package com.me.fb.turbo.edition;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.me.fb.turbo.edition.tools.DesktopRequestHandler;

/** Desktop launcher: a 480 x 320 window, the 15 x 10 tile virtual screen both cameras use. */
public class Main {
	public static void main(String[] args) {
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "FBTurboEdition";
		cfg.width = 480;
		cfg.height = 320;
		// The game draws through GL10.
		cfg.useGL20 = false;
		// The handler passed here is what the game calls for ads, sign-in, boards and
		// achievements.
		new LwjglApplication(new FBTurboEdition(new DesktopRequestHandler()), cfg);
	}
}
