package net.valratix.core;

/**
 * The game run by the EngineManager: init once after the window exists, then each frame input,
 * zero or more fixed-step updates and render, and cleanup when the loop ends.
 */
public interface ILogic {

	void init(MouseInput mouseInput) throws Exception;

	void input();

	/**
	 * EngineManager always passes UPDATE_STEP, in seconds.
	 */
	void update(float interval);

	void render();

	void cleanup();
}
