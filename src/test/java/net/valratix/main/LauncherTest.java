package net.valratix.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.valratix.core.EngineManager;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class LauncherTest {

	@Test
	void startsTheGameAndEndsWhenTheWindowIsClosed() {
		// Launcher.main blocks until the loop ends, so the close has to come from another thread.
		Thread closer = new Thread(() -> {
			try {
				// After a counted second of frames, close the window as its close button does.
				long deadline = System.currentTimeMillis() + 60_000;
				while(EngineManager.getFps() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(100);
				GLFW.glfwSetWindowShouldClose(Launcher.getWindow().getWindow(), true);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// It is a daemon, so a stuck closer cannot keep the JVM alive.
		closer.setDaemon(true);
		closer.start();

		Launcher.main(new String[0]);

		assertTrue(EngineManager.getFps() > 0, "the loop rendered frames");
		// World.shutdown ended the generation and mesh pools, so no thread keeps the JVM alive.
		assertTrue(Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("pool-")));
	}
}
