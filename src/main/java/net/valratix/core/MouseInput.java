package net.valratix.core;

import org.joml.Vector2d;
import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

/**
 * Collects GLFW mouse events as they arrive and hands them out once per frame.
 */
public class MouseInput {
	private final long window;
	private final Vector2d currentPos = new Vector2d();
	private final Vector2f movement = new Vector2f();
	private final Vector2f displVec = new Vector2f();
	// False until the first cursor event after a mode change, whose jump must not turn the view.
	private boolean tracking;
	/**
	 * Only buttons 0 to 2 are recorded; wasClicked with any other number throws.
	 */
	private final boolean[] clicked = new boolean[3];
	private float scroll;
	private boolean still;

	public MouseInput(long window) {
		this.window = window;
	}

	public void init() {
		GLFW.glfwSetCursorPosCallback(window, (w, xpos, ypos) -> {
			// Several cursor events in one frame add up in movement until input() takes them.
			if(tracking && !still) movement.add((float) (xpos - currentPos.x), (float) (ypos - currentPos.y));
			currentPos.set(xpos, ypos);
			tracking = true;
		});
		GLFW.glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
			// Only presses count; releases and buttons beyond the array are ignored.
			if(action == GLFW.GLFW_PRESS && button < clicked.length) clicked[button] = true;
		});
		GLFW.glfwSetScrollCallback(window, (w, xoffset, yoffset) -> scroll += (float) yoffset);
		// Starts with the cursor captured for mouse-look.
		setStill(false);
	}

	/**
	 * Takes the cursor movement since the last frame; it stays zero while the mouse is still.
	 */
	public void input() {
		// displVec is overwritten every frame, so callers should read it rather than keep it.
		displVec.set(movement);
		movement.zero();
	}

	/**
	 * Still shows the cursor and stops mouse-look; otherwise the cursor is hidden and captured.
	 */
	public void setStill(boolean still) {
		this.still = still;
		GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, still ? GLFW.GLFW_CURSOR_NORMAL : GLFW.GLFW_CURSOR_DISABLED);
		// Drops any pending movement so the mode switch itself does not turn the view.
		tracking = false;
		movement.zero();
	}

	public boolean isStill() {
		return still;
	}

	/**
	 * True once per press of the button (GLFW's button number) since the last call.
	 */
	public boolean wasClicked(int button) {
		boolean result = clicked[button];
		clicked[button] = false;
		return result;
	}

	/**
	 * Wheel steps since the last call, positive upward.
	 */
	public float takeScroll() {
		float result = scroll;
		scroll = 0;
		return result;
	}

	public Vector2f getDisplVec() {
		return displVec;
	}

	public Vector2d getCurrentPos() {
		return currentPos;
	}
}
