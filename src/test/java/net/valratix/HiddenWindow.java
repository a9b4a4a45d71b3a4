/*
 * Opens one hidden GLFW window whose OpenGL 3.3 core, forward-compatible context is made current,
 * so tests can create GL objects. Later calls return the stored handle instead of opening another
 * window.
 */
package net.valratix;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;

/**
 * A hidden GLFW window whose OpenGL 3.3 context is current, for tests that build models.
 */
public final class HiddenWindow {
	private static long window;

	private HiddenWindow() {
	}

	public static synchronized long open() {
		// A nonzero handle means the window already exists, so every test class shares one
		// context.
		if(window != 0) return window;
		if(!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialize GLFW");
		GLFW.glfwDefaultWindowHints();
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
		GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
		GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
		window = GLFW.glfwCreateWindow(800, 600, "test", MemoryUtil.NULL, MemoryUtil.NULL);
		if(window == MemoryUtil.NULL) throw new IllegalStateException("Unable to create a hidden window");
		// GL.createCapabilities needs a current context on the calling thread, so it comes after
		// glfwMakeContextCurrent; GL calls in tests then work on this thread.
		GLFW.glfwMakeContextCurrent(window);
		GL.createCapabilities();
		return window;
	}
}
