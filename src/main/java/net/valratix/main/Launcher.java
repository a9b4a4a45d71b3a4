/*
 * Logs the LWJGL and GLFW version strings, then builds a window manager, an engine and the test
 * game into static fields and starts the engine. Any exception from start is only printed. The
 * static getters let other code reach these three objects once main has assigned them.
 */
package net.valratix.main;

import net.valratix.core.EngineManager;
import net.valratix.core.ILogic;
import net.valratix.core.WindowManager;
import net.valratix.core.utils.Logger;
import net.valratix.test.Testgame;

import org.lwjgl.Version;
import org.lwjgl.glfw.GLFW;

public class Launcher {

	private static final Logger LOGGER = new Logger("PetersGE");

	private static WindowManager windowManager;
	private static EngineManager engine;
	private static ILogic game;

	public static void main(String[] args) {
		LOGGER.log("Starting the Engine using LWJGL " + Version.getVersion(), "BLUE");
		LOGGER.log("Starting the Engine using OpenGL on version " + GLFW.glfwGetVersionString(), "BLUE");

		windowManager = new WindowManager(800, 600, "OpenGL Test", true, false);
		engine = new EngineManager();
		game = new Testgame();

		try {
			engine.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until main has run.
	 */
	public static WindowManager getWindow() {
		return Launcher.windowManager;
	}

	public static ILogic getGame() {
		return Launcher.game;
	}

	public static EngineManager getEngine() {
		return Launcher.engine;
	}

}
