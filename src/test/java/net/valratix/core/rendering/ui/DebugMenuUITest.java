/*
 * Checks that the debug menu returns no text while closed. Once toggled open, it returns one
 * UIText per added line, placed by corner and row. Each call re-reads the lines' suppliers, so a
 * changed value shows on the next getElements.
 */
package net.valratix.core.rendering.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.valratix.HiddenWindow;
import net.valratix.core.ModelBuilder;
import net.valratix.core.Texture;
import net.valratix.core.rendering.BitmapFont;
import net.valratix.core.rendering.ui.DebugMenuUI.Corner;

import org.joml.Vector2i;
import org.junit.jupiter.api.Test;

class DebugMenuUITest {

	@Test
	void showsFreshLinesInTheirCornersWhileOpen() {
		HiddenWindow.open();
		DebugMenuUI menu = new DebugMenuUI(new BitmapFont(new Texture(0), 16, 16, 8, 10), new ModelBuilder());
		// A one-element array lets the lambda read a value the test changes later.
		int[] fps = { 60 };
		menu.addLine(Corner.TOP_LEFT, 0, () -> "FPS: " + fps[0]);
		menu.addLine(Corner.TOP_LEFT, 1, () -> "Chunks: 9");
		menu.addLine(Corner.TOP_RIGHT, 1, () -> "Active workers: 1");
		Vector2i window = new Vector2i(800, 600);
		assertTrue(menu.getElements(window).isEmpty());

		menu.toggleOpen();
		List<UIText> texts = menu.getElements(window);
		assertEquals(3, texts.size());
		// Top lines count down from 10 pixels under the top, a line being the font's height + 2.
		assertText("FPS: 60", 10, 578, texts.get(0));
		assertText("Chunks: 9", 10, 566, texts.get(1));
		// Right lines end 10 pixels from the right edge.
		assertText("Active workers: 1", 800 - 17 * 8 - 10, 566, texts.get(2));
		// The second glyph is at the line's x of 10 plus one 8-pixel advance, which is 18.
		assertEquals(18, texts.get(0).getChars().get(1).getX(), "glyphs advance by the font's width");

		fps[0] = 30;
		assertEquals("FPS: 30", menu.getElements(window).get(0).getText());
		menu.toggleOpen();
		assertTrue(menu.getElements(window).isEmpty());
	}

	/**
	 * Checks the text, its position, and that there is one glyph per character.
	 */
	private static void assertText(String text, int x, int y, UIText actual) {
		assertEquals(text, actual.getText());
		assertEquals(x, actual.getX());
		assertEquals(y, actual.getY());
		assertEquals(text.length(), actual.getChars().size());
	}
}
