/*
 * Lays out debug text lines in the window's corners, each line's text produced fresh by a
 * callback. addLine registers a corner, a line index and a callback. While the menu is open,
 * getElements frees the UIText objects from its previous call and builds new ones, so the returned
 * list is only valid until the next call. Lines are spaced by the font's char height plus 2
 * pixels, with a 10 pixel margin from the edges.
 */
package net.valratix.core.rendering.ui;

import java.util.ArrayList;
import java.util.List;

import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.BitmapFont;

import org.joml.Vector2i;

public class DebugMenuUI {
	private BitmapFont font;
	private ModelBuilder builder;
	private final int lineHeight;
	private boolean isOpen;

	private List<DebugElement> elements = new ArrayList<>();
	private List<UIText> uiTexts = new ArrayList<>();

	public DebugMenuUI(BitmapFont font, ModelBuilder builder) {
		this.font = font;
		this.builder = builder;
		lineHeight = font.getCharHeight() + 2;
	}

	public enum Corner {
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}
	public interface TextMakeHelper {
		String updateText();
	}
	private static class DebugElement {
		private Corner corner;
		private int line;
		private TextMakeHelper updateMethod;

		public DebugElement(Corner corner, int line, TextMakeHelper updateMethod) {
			this.corner = corner;
			this.line = line;
			this.updateMethod = updateMethod;
		}

		public String update() {
			return updateMethod.updateText();
		}

		public Corner getCorner() {
			return corner;
		}

		public int getLine() {
			return line;
		}
	}
	/**
	 * Lines are kept in insertion order; two lines with the same corner and index are both drawn
	 * at the same spot.
	 */
	public void addLine(Corner corner, int line, TextMakeHelper textMaker) {
		elements.add(new DebugElement(corner, line, textMaker));
	}

	public List<UIText> getElements(Vector2i windowSize) {
		// When closed, an immutable empty list is returned and nothing is built.
		if(!isOpen) return List.of();
		for (UIText u : uiTexts) u.cleanup();
		uiTexts.clear();
		for(DebugElement element : elements) {
			String text = element.update();
			int x = computeX(element.getCorner(), text, windowSize.x());
			int y = computeY(element.getCorner(), element.getLine(), windowSize.y());
			uiTexts.add(new UIText(text, font, builder, x, y, 1f));
		}
		return uiTexts;
	}

	private int computeX(Corner corner, String text, int windowWidth) {
		// Width is the char count times the unscaled char width, matching the scale 1 used for
		// these texts. Twenty chars of width 8 in an 800 pixel window put a right-corner line at
		// 800 - 160 - 10 = 630.
		int textWidth = text.length() * font.getCharWidth();
		switch(corner) {
			case TOP_LEFT:
			case BOTTOM_LEFT:
				return 10;
			case TOP_RIGHT:
			case BOTTOM_RIGHT:
				return windowWidth - textWidth - 10;
			default:
				return 0;
		}
	}
	private int computeY(Corner corner, int line, int windowHeight) {
		switch(corner) {
			case TOP_LEFT:
			case TOP_RIGHT:
				return windowHeight - 10 - (line + 1) * lineHeight;
			case BOTTOM_LEFT:
			case BOTTOM_RIGHT:
				return 10 + line * lineHeight;
			default:
				return 0;
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public void toggleOpen() {
		isOpen = !isOpen;
	}
}
