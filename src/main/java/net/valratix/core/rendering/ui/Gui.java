/*
 * Base for a panel that hit-tests mouse points against its own rectangle; subclasses supply the
 * click and per-frame behaviour. A gui starts hidden, and its text list starts empty for
 * subclasses to fill.
 */
package net.valratix.core.rendering.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel at (x, y) of width by height in the 2D coordinates; GuiManager sorts open guis by
 * priority, highest first.
 */
public abstract class Gui {
	protected List<UIElement> elements;
	protected List<UIText> uiTexts = new ArrayList<>();
	protected int x, y, width, height;
	private final int priority;
	private boolean visible;

	public Gui(List<UIElement> elements, int x, int y, int width, int height, int priority) {
		this.elements = elements;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.priority = priority;
	}

	public boolean contains(int mouseX, int mouseY) {
		// Both edges count, so a panel at x 10 of width 400 accepts x from 10 to 410.
		return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
	}

	public abstract void onClick();

	public abstract void update(float deltaTime);

	public List<UIElement> getElements() {
		return elements;
	}

	public List<UIText> getTextElements() {
		return uiTexts;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getPriority() {
		return priority;
	}
}
