package com.me.fb.turbo.edition;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * The engine around the game where no window exists: a GL10 that only numbers the textures it
 * makes (Texture.dispose skips a texture numbered 0), a Graphics of 480 x 320 with a fixed 1/60 s
 * frame, an Input whose touch, keys and tilt the test sets, an Audio that records what its sounds
 * and music are asked, and libGDX's real LwjglFiles.
 */
class Headless {
	static final float FRAME = 1 / 60f;

	boolean touched;
	int touchX, touchY;
	float tilt;
	final Set<Integer> keys = new HashSet<Integer>();
	final List<String> audio = new ArrayList<String>();
	int textures;

	Headless() {
		// Textures decode images through libGDX native code, so the natives load before any game
		// runs.
		GdxNativesLoader.load();
		Gdx.app = proxy(Application.class, "app");
		// One proxy serves both, so calls through either are answered.
		Gdx.gl = Gdx.gl10 = proxy(GL10.class, "gl");
		Gdx.graphics = proxy(Graphics.class, "graphics");
		Gdx.input = proxy(Input.class, "input");
		Gdx.audio = proxy(Audio.class, "audio");
		Gdx.files = new LwjglFiles();
	}

	private <T> T proxy(Class<T> type, final String name) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					@Override
					public Object invoke(Object self, Method method, Object[] args) {
						return answer(name, method, args);
					}
				}));
	}

	private Object answer(String name, Method method, Object[] args) {
		String call = method.getName();
		if (call.equals("getDeltaTime"))
			return FRAME;
		if (call.equals("getWidth"))
			return 480;
		if (call.equals("getHeight"))
			return 320;
		if (call.equals("isTouched"))
			return touched;
		if (call.equals("getX"))
			return touchX;
		if (call.equals("getY"))
			return touchY;
		if (call.equals("getAccelerometerX"))
			return tilt;
		// args[0] arrives boxed as an Integer, so it matches the Keys codes in keys.
		if (call.equals("isKeyPressed"))
			return keys.contains(args[0]);
		// args[1] is the buffer that receives the new handle; the void call then answers null
		// below.
		if (call.equals("glGenTextures"))
			((IntBuffer) args[1]).put(0, ++textures);
		// Each sound and music is a proxy named by its file, so calls on it are recorded below.
		if (call.equals("newSound") || call.equals("newMusic"))
			return proxy(method.getReturnType(), ((FileHandle) args[0]).name());
		if (name.endsWith(".wav") || name.endsWith(".mp3"))
			audio.add(name + " " + call + (args == null ? "" : " " + Arrays.toString(args)));
		// A proxy must not return null for a primitive return type, which would throw a
		// NullPointerException.
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == long.class)
			return 0L;
		if (type == float.class)
			return 0f;
		return null;
	}
}
