/*
 * Runs the game loop. init sets up the window, then the mouse input on that window, then the game
 * logic, in that order. run then loops until the window asks to close: each frame it calls input
 * once, runs as many fixed-step updates as the elapsed time allows, and renders. cleanup runs
 * after the loop ends. The frame count of each second is published through a static getter.
 */
package net.valratix.core;

import net.valratix.main.Launcher;

public class EngineManager {
	public static final long NANOS_PER_SECOND = 1000000000L;
	public static final int TARGET_FPS = 60;
	/**
	 * Updates run at this fixed step whatever the frame rate, so physics behave the same at any speed.
	 */
	public static final float UPDATE_STEP = 1f / TARGET_FPS;
	// At most a quarter second of steps is caught up after a slow frame; the rest is dropped.
	private static final int MAX_STEPS_PER_FRAME = TARGET_FPS / 4;

	/**
	 * Frames counted in the last full second; it stays zero until the first second has passed.
	 */
	private static int fps;

	private boolean isRunning;
	private WindowManager window;
	private MouseInput mouseInput;
	private ILogic gameLogic;

	private void init() throws Exception {
		window = Launcher.getWindow();
		gameLogic = Launcher.getGame();
		window.init();
		mouseInput = new MouseInput(window.getWindow());
		mouseInput.init();
		gameLogic.init(mouseInput);
	}

	public void start() throws Exception {
		init();
		if(isRunning) return;
		run();
	}

	public void run() {
		isRunning = true;
		int frames = 0;
		long frameCounter = 0;
		long lastTime = System.nanoTime();
		double unprocessedTime = 0;

		while(isRunning) {
			long startTime = System.nanoTime();
			long passedTime = startTime - lastTime;
			lastTime = startTime;
			// A 30 fps frame adds about 0.033 s, which runs about two steps of 1/60 s; any
			// remainder carries over to the next frame.
			unprocessedTime += passedTime / (double) NANOS_PER_SECOND;
			frameCounter += passedTime;

			input();
			int steps = 0;
			while(unprocessedTime >= UPDATE_STEP && steps < MAX_STEPS_PER_FRAME) {
				update(UPDATE_STEP);
				unprocessedTime -= UPDATE_STEP;
				steps++;
			}
			if(steps == MAX_STEPS_PER_FRAME) unprocessedTime = 0;

			// stop only clears the flag, so this frame still renders before the loop exits and
			// cleanup runs.
			if(window.windowShouldClose()) stop();
			render();
			frames++;

			if(frameCounter >= NANOS_PER_SECOND) {
				fps = frames;
				frames = 0;
				frameCounter = 0;
			}
		}
		cleanup();
	}

	private void stop() {
		isRunning = false;
	}

	private void input() {
		mouseInput.input();
		gameLogic.input();
	}

	private void update(float interval) {
		gameLogic.update(interval);
	}

	private void render() {
		gameLogic.render();
		window.update();
	}

	private void cleanup() {
		gameLogic.cleanup();
		window.cleanup();
	}

	public static int getFps() {
		return fps;
	}
}
