/*
 * Editable single-line text field that keeps one textured quad per character, rebuilt from the
 * font atlas whenever the text changes. contains tests a point against the x, y, width and height
 * box. Each rebuild frees the previous glyph models and unregisters them from the ModelBuilder
 * before making new ones, and it refills the same list that getElements returns.
 */
package net.valratix.core.rendering.ui;

import java.util.ArrayList;
import java.util.List;

import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.BitmapFont;

public class TextInput {
	private String text = "";
	private int x, y, width, height;
	private boolean focused = false;
	private float scale;
	private BitmapFont font;
	private ModelBuilder builder;
	private List<UIElement> chars = new ArrayList<>();

	public TextInput(int x, int y, int width, int height, BitmapFont font, ModelBuilder builder, float scale) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.font = font;
		this.builder = builder;
		this.scale = scale;
	}

	/**
	 * Typing reaches the input only while it is focused, as a click in its panel makes it.
	 */
	public void addChar(char c) {
		if (!focused) return;
		text += c;
		rebuild();
	}

	public void removeLastChar() {
		// Backspace on empty text or while unfocused does nothing.
		if (focused && !text.isEmpty()) {
			text = text.substring(0, text.length() - 1);
			rebuild();
		}
	}

	private void rebuild() {
		for (UIElement elem : chars) {
			if (elem.getModel() != null) {
				elem.getModel().cleanup();
				builder.unregisterModel(elem.getModel());
			}
		}
		chars.clear();
		// Glyphs sit side by side from x, each advancing by the scaled width truncated to an int:
		// width 8 at scale 1.5 gives 12 pixels per char.
		int cursorX = x;
		for (char c : text.toCharArray()) {
			float[] uv = font.getCharUVs(c);
			int charWidth = (int) (font.getCharWidth() * scale);
			int charHeight = (int) (font.getCharHeight() * scale);
			// The glyph's size is baked into its model, so the element is drawn at scale 1.
			UIElement elem = new UIElement(
					builder.load2DModel(0, 0, charWidth, charHeight, uv),
					cursorX, y, 1, 1
			);
			elem.getModel().setTexture(font.getTexture());
			chars.add(elem);
			cursorX += charWidth;
		}
	}

	/**
	 * Moves the existing glyphs without rebuilding them, re-spacing x the same way rebuild does.
	 */
	public void setY(int y) {
		this.y = y;
		int cursorX = x;
		for (UIElement elem : chars) {
			elem.setY(y);
			elem.setX(cursorX);
			cursorX += (int)(font.getCharWidth() * scale);
		}
	}

	public float getScale() { return scale; }
	public List<UIElement> getElements() { return chars; }
	public boolean contains(int mouseX, int mouseY) {
		// Every edge is inclusive, so the hit area spans width plus 1 by height plus 1 pixels.
		return mouseX >= x && mouseX <= x + width &&
				mouseY >= y && mouseY <= y + height;
	}

	public void setFocused(boolean focused) { this.focused = focused; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getY() { return y; }
	public int getX() { return x; }
	public void setX(int x) { this.x = x; }
	public BitmapFont getFont() { return font; }
	public boolean isFocused() { return focused; }
	public String getText() { return text; }
	/**
	 * Replaces the text even when the field is unfocused, unlike addChar and removeLastChar.
	 */
	public void setText(String text) {
		this.text = text;
		rebuild();
	}
}
