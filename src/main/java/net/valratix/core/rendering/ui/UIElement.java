package net.valratix.core.rendering.ui;

import net.valratix.core.Model;

/**
 * A 2D model drawn at (x, y) in pixels from the bottom left, scaled by scaleX and scaleY.
 */
public class UIElement {
	private final Model model;
	private int x, y;
	/**
	 * Final; only the position can change after construction.
	 */
	private final int scaleX, scaleY;
	/**
	 * Starts visible, and nothing here changes it.
	 */
	private boolean visible = true;

	public UIElement(Model model, int x, int y, int scaleX, int scaleY) {
		this.model = model;
		this.x = x;
		this.y = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public Model getModel() {
		return model;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getScaleX() {
		return scaleX;
	}

	public int getScaleY() {
		return scaleY;
	}
}
