/*
 * Creates a hidden, resizable GLFW window with an OpenGL 3.3 core context, makes it current, and
 * then shows it. It then sets the viewport, depth testing and back-face culling. Width and height
 * start as the requested size but hold framebuffer pixels after init. A resize callback keeps them
 * and the viewport current, so both projections built from them follow the window. update swaps
 * and polls each frame, and cleanup releases the callbacks, the window and GLFW.
 */
package net.valratix.core;

import org.joml.Matrix4f;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

public class WindowManager {
	public static final float FOV = (float) Math.toRadians(60);
	public static final float Z_NEAR = 0.1f;
	public static final float Z_FAR = 1000f;

	private final String title;
	private int width, height;
	private long window;
	private boolean vSync, maximized;

	private final Matrix4f projectionMatrix = new Matrix4f();
	private final Matrix4f orthoMatrix = new Matrix4f();

	public WindowManager(int width, int height, String title, boolean vSync, boolean maximized) {
		this.width = width;
		this.height = height;
		this.title = title;
		this.vSync = vSync;
		this.maximized = maximized;
	}

	public void init() {
		GLFWErrorCallback.createPrint(System.err).set();
		if(!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialize GLFW");

		GLFW.glfwDefaultWindowHints();
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
		GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
		GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
		GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
		if(maximized) GLFW.glfwWindowHint(GLFW.GLFW_MAXIMIZED, GLFW.GLFW_TRUE);

		window = GLFW.glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
		if(window == MemoryUtil.NULL) throw new RuntimeException("Failed to create the GLFW window");

		// The viewport and both projections follow the framebuffer size.
		GLFW.glfwSetFramebufferSizeCallback(window, (w, newWidth, newHeight) -> {
			this.width = newWidth;
			this.height = newHeight;
			GL11.glViewport(0, 0, newWidth, newHeight);
		});

		// The context must be current before the swap interval is set and before
		// GL.createCapabilities, which every later GL call relies on.
		GLFW.glfwMakeContextCurrent(window);
		GLFW.glfwSwapInterval(vSync ? 1 : 0);
		GLFW.glfwShowWindow(window);
		GL.createCapabilities();

		int[] fbWidth = new int[1], fbHeight = new int[1];
		// On high-density screens the framebuffer can be larger than the requested size, so the
		// real pixel size replaces it.
		GLFW.glfwGetFramebufferSize(window, fbWidth, fbHeight);
		width = fbWidth[0];
		height = fbHeight[0];
		GL11.glViewport(0, 0, width, height);

		GL11.glClearColor(0.5f, 0.7f, 1.0f, 1.0f);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glCullFace(GL11.GL_BACK);
	}

	public void update() {
		GLFW.glfwSwapBuffers(window);
		// Input callbacks run inside this poll, including the resize callback and any key
		// callbacks the game installed.
		GLFW.glfwPollEvents();
	}

	public void cleanup() {
		Callbacks.glfwFreeCallbacks(window);
		GLFW.glfwDestroyWindow(window);
		GLFW.glfwTerminate();
		GLFW.glfwSetErrorCallback(null).free();
	}

	public boolean isKeyPressed(int keycode) {
		return GLFW.glfwGetKey(window, keycode) == GLFW.GLFW_PRESS;
	}

	public boolean windowShouldClose() {
		return GLFW.glfwWindowShouldClose(window);
	}

	public Matrix4f updateProjectionMatrix() {
		// A minimized window can report height 0, so the divisor is held at 1; a 1280 by 720
		// framebuffer gives about 1.78.
		float aspectRatio = (float) width / Math.max(1, height);
		return projectionMatrix.setPerspective(FOV, aspectRatio, Z_NEAR, Z_FAR);
	}

	/**
	 * Pixels, with the origin at the bottom left of the window.
	 */
	public Matrix4f getOrthoProjectionMatrix() {
		return orthoMatrix.setOrtho(0, width, 0, height, -1, 1);
	}

	public long getWindow() {
		return window;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
