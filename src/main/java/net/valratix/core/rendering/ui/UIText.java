/*
 * Turns a string into one textured quad per character, laid out left to right from x, y using a
 * BitmapFont and models made by a ModelBuilder. Each glyph model is built at the scaled glyph
 * size, and each element also records that size. setText rebuilds only when the text differs.
 * cleanup frees and unregisters every glyph model, and DebugMenuUI calls it before discarding its
 * texts.
 */
package net.valratix.core.rendering.ui;

import java.util.ArrayList;
import java.util.List;

import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.BitmapFont;

public class UIText {
	private String text;
	private BitmapFont font;
	private List<UIElement> chars = new ArrayList<>();
	private int x, y;
	private float scale;
	private ModelBuilder builder;

	public UIText(String text, BitmapFont font, ModelBuilder builder, int x, int y, float scale) {
		this.text = text;
		this.font = font;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.builder = builder;
		buildText(builder);
	}

	private void buildText(ModelBuilder builder) {
		// Old glyph models are freed and unregistered first, so a rebuild does not leave them
		// registered with the builder.
		for (UIElement elem : chars) {
			if (elem.getModel() != null) {
				elem.getModel().cleanup();
				builder.unregisterModel(elem.getModel());
			}
		}
		chars.clear();

		int cursorX = x;
		for (char c : text.toCharArray()) {
			float[] uv = font.getCharUVs(c);
			Model m = builder.load2DModel(
					0, 0,
					font.getCharWidth() * scale, font.getCharHeight() * scale,
					uv
			);
			m.setTexture(font.getTexture());
			UIElement charElem = new UIElement(m,
					cursorX, y,
					(int)(font.getCharWidth() * scale),
					(int)(font.getCharHeight() * scale));
			chars.add(charElem);
			// cursorX is an int, so each step truncates: width 8 at scale 1.3 moves it from 0 to
			// 10, then 20, not 10.4 and 20.8.
			cursorX += font.getCharWidth() * scale;
		}
	}
	public List<UIElement> getChars() {
		return chars;
	}
	public String getText() {
		return text;
	}
	public void setText(String newText, ModelBuilder builder) {
		// Equal text skips the rebuild, so repeated calls with unchanged text create no new
		// models.
		if(text.equals(newText)) return;
		this.text = newText;
		buildText(builder);
	}

	public BitmapFont getFont() {
		return font;
	}

	public float getScale() {
		return scale;
	}
	/**
	 * Only stores the scale; it is used the next time glyphs are built, by setText or addChar.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}

	public int getX() {
		return x;
	}
	/**
	 * Only stores x; existing glyphs keep their positions, and addChar reads x only when there are
	 * no glyphs yet.
	 */
	public void setX(int x) {
		this.x = x;
	}

	public void cleanup() {
		for (UIElement elem : chars) {
			if (elem.getModel() != null) {
				builder.unregisterModel(elem.getModel());
				elem.getModel().cleanup();
			}
		}
		chars.clear();
	}

	/**
	 * Appends one model without rebuilding the rest; the new glyph starts at the last glyph's x
	 * plus its getScaleX, the slot that buildText and this method fill with the glyph width.
	 */
	public void addChar(char c) {
		this.text += c;
		int cursorX = this.x;
		if(!chars.isEmpty()) {
			UIElement last = chars.get(chars.size() - 1);
			cursorX = last.getX() + last.getScaleX();
		}
		float[] uv = font.getCharUVs(c);
		int charWidth = (int)(font.getCharWidth() * scale);
		int charHeight = (int)(font.getCharHeight() * scale);
		UIElement elem = new UIElement(
				builder.load2DModel(0, 0, charWidth, charHeight, uv),
				cursorX, y, charWidth, charHeight
		);
		elem.getModel().setTexture(font.getTexture());
		chars.add(elem);
	}
}
