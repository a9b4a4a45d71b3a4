package net.valratix.core.rendering.ui.guis;

import java.util.ArrayList;
import java.util.List;

import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.BitmapFont;
import net.valratix.core.rendering.ui.Gui;
import net.valratix.core.rendering.ui.TextInput;
import net.valratix.core.rendering.ui.UIElement;
import net.valratix.core.rendering.ui.UIText;

import org.joml.Vector2i;

/**
 * Chat panel that lays out one UIText per stored line, top to bottom, with a text input pinned to
 * the bottom edge.
 */
public class ChatGUI extends Gui {

    private BitmapFont font;
    private ModelBuilder builder;
    private final int lineHeight;

    // liste des lignes envoyer dans le chat
    private List<String> chatLines = new ArrayList<>();

    private TextInput input;

    public ChatGUI(int x, int y, int width, int height, BitmapFont font, ModelBuilder builder) {
        super(new ArrayList<>(), x, y, width, height, 10);
        this.font = font;
        this.builder = builder;

        // Two pixels of spacing between lines; a font with 10-pixel characters gives a 12-pixel
        // line step.
        this.lineHeight = font.getCharHeight() + 2;

        input = new TextInput(x + 5, y + height - 25, width - 10, 20, font, builder, 1.0f);

        this.uiTexts = new ArrayList<>();
    }

    /**
     * Ajouter une ligne de chat
     */
    public void addChatLine(String text) {
        chatLines.add(text);
        // Every added line rebuilds all text objects, so the cost grows with the chat length;
        // lines are never dropped and will run past the panel once enough pile up.
        rebuildElements(new Vector2i(width, height));
    }

    public void rebuildElements(Vector2i windowSize) {

        // Each old UIText is cleaned up before the list is cleared, otherwise its resources would
        // stay allocated after the reference is gone.
        for(UIText u : this.uiTexts) u.cleanup(); // cleaner la liste de uiText
        this.uiTexts.clear();

        int cursorY = y + 5; // coordonnée y du texte courant

        for (String lineText : chatLines) {
            int cursorX = x + 5;


            UIText line = new UIText(lineText, font, builder, cursorX, cursorY, 1f);
            this.uiTexts.add(line);
            cursorY += lineHeight;
        }

        // Positionnement de l'input
        input.setX(x + 5);
        // Keeps the input 5 pixels above the bottom edge whatever its height, matching the 5-pixel
        // left margin.
        input.setY(y + height - input.getHeight() - 5);

        // The chat lines are drawn once, through getTextElements, so only the input's glyphs are
        // elements.
        List<UIElement> all = new ArrayList<>(input.getElements());

        // The whole element list is replaced, so anything put in elements outside this method is
        // lost on the next rebuild.
        this.elements = all; /// le rebuild prend en charge les éléments de l'input
    }

    @Override
    public List<UIText> getTextElements() {
        return uiTexts;
    }

    public TextInput getInput() {
        return input;
    }

    @Override
    public void onClick() {
        input.setFocused(true);
    }

    @Override
    public void update(float deltaTime) {}
}
