/*
 * Maps a character to its cell's texture coordinates in a grid atlas and holds the glyph pixel
 * size that callers use.
 */
package net.valratix.core.rendering;

import net.valratix.core.Texture;

public class BitmapFont {
	private Texture texture;
	private int cols;
	private int rows;
	private int charWidth;
	private int charHeight;

	public BitmapFont(Texture texture, int cols, int rows, int charWidth, int charHeight) {
		this.texture = texture;
		this.cols = cols;
		this.rows = rows;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
	}

	public Texture getTexture() {
		return texture;
	}
	/**
	 * Cells are read row-major by char code: with 16 columns, 'A' (65) is col 1, row 4, so u runs
	 * from 0.0625 to 0.125.
	 */
	public float[] getCharUVs(char c) {
		int ascii = c;
		int col = ascii % cols;
		int row = ascii / cols;
		float u0 = (float) col / cols;
		float v0 = (float) row / rows;
		float u1 = u0 + (1f / cols);
		float v1 = v0 + (1f / rows);
		return new float[] { u0, v1, u1, v1, u1, v0, u0, v0 };
	}

	public int getCharWidth() {
		return charWidth;
	}

	public int getCharHeight() {
		return charHeight;
	}
}
