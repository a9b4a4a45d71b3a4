/*
 * Drives a ChatGUI through a GuiManager on the hidden window. Clicks go through the manager,
 * typing goes into the chat's TextInput followed by a rebuild, and sending copies the input into a
 * chat line and clears it. The tests check that unsent input shows as glyph elements while sent
 * lines show as text elements. They also check that an open chat keeps the mouse still until
 * closeGui, and that input is accepted only after a click inside the panel.
 */
package net.valratix.core.rendering.ui.guis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.valratix.HiddenWindow;
import net.valratix.core.ModelBuilder;
import net.valratix.core.MouseInput;
import net.valratix.core.Texture;
import net.valratix.core.rendering.BitmapFont;
import net.valratix.core.rendering.ui.GuiManager;
import net.valratix.core.rendering.ui.TextInput;
import net.valratix.core.rendering.ui.UIElement;
import net.valratix.core.rendering.ui.UIText;

import org.joml.Vector2i;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatGUITest {
	private final Vector2i window = new Vector2i(800, 600);
	private MouseInput mouse;
	private GuiManager guis;
	private ChatGUI chat;

	@BeforeEach
	void open() {
		// Every test reuses the same hidden window handle for its MouseInput.
		mouse = new MouseInput(HiddenWindow.open());
		mouse.init();
		guis = new GuiManager(mouse);
		chat = new ChatGUI(10, 100, 400, 200, new BitmapFont(new Texture(0), 16, 16, 8, 10), new ModelBuilder());
		guis.openGui(chat);
	}

	/**
	 * As the game types a character: into the input, then the chat's elements are rebuilt.
	 */
	private void type(String text) {
		for(char c : text.toCharArray()) chat.getInput().addChar(c);
		chat.rebuildElements(window);
	}

	private void send() {
		chat.addChatLine(chat.getInput().getText());
		chat.getInput().setText("");
		chat.rebuildElements(window);
	}

	@Test
	void showsTypedTextOnceAndSendsItAsALine() {
		// (20, 150) lies inside the panel, so this click focuses the input and typing reaches it.
		guis.handleClick(20, 150);
		type("hello");
		List<UIElement> typed = guis.getAllElements();
		// Five elements, one per glyph of "hello", while it is still in the input.
		assertEquals(5, typed.size());
		// Each glyph's size is baked into its model, so it is drawn at scale 1.
		assertTrue(typed.stream().allMatch(e -> e.getScaleX() == 1 && e.getScaleY() == 1));

		send();
		List<UIText> lines = guis.getAllTextElements();
		// Once sent, the line is a single UIText. The cleared input leaves no glyph elements.
		assertEquals(1, lines.size());
		assertEquals("hello", lines.get(0).getText());
		assertTrue(guis.getAllElements().isEmpty(), "the sent line is drawn once, as text");

		// Removing from an empty input leaves it empty.
		chat.getInput().removeLastChar();
		assertEquals("", chat.getInput().getText());
		type("abc");
		chat.getInput().removeLastChar();
		send();
		lines = guis.getAllTextElements();
		assertEquals("ab", lines.get(1).getText());
		// Each new line sits 12 higher in y than the line before it.
		assertEquals(lines.get(0).getY() + 12, lines.get(1).getY(), "a line of its own");
	}

	@Test
	void stopsMouseLookUntilClosedAndFocusesTheInputOnAClickInside() {
		assertTrue(mouse.isStill());
		TextInput input = chat.getInput();
		type("ab");
		// x 500 lies outside the panel, so the click does not focus the input.
		guis.handleClick(500, 150);
		assertFalse(input.isFocused());
		type("ab");
		assertEquals("", input.getText(), "typing reaches the input only after a click inside the panel");
		assertTrue(guis.getAllElements().isEmpty());
		guis.handleClick(20, 150);
		assertTrue(input.isFocused());
		type("ab");
		assertEquals("ab", input.getText());

		guis.closeGui(chat);
		// Closing the chat releases the mouse and removes all of the chat's elements.
		assertFalse(mouse.isStill());
		assertTrue(guis.getAllElements().isEmpty() && guis.getAllTextElements().isEmpty());
	}
}
