package net.valratix.core.rendering.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.valratix.HiddenWindow;
import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.world.BlockType;
import net.valratix.world.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UiHotbarTest {
	private final ModelBuilder builder = new ModelBuilder();
	private UiHotbar hotbar;

	@BeforeEach
	void fill() {
		HiddenWindow.open();
		// As the game fills it: every placeable type, ten items for nine slots.
		hotbar = new UiHotbar(0, 9, 0, 0, 0, 1f);
		for(BlockType type : BlockType.values()) {
			if(!type.isAir()) hotbar.addItem(icon(type), type);
		}
	}

	private Model icon(BlockType type) {
		return builder.create2DQuadWithUV(1, 1, type.getFaceUV(0).toUVs(World.ATLAS_SIZE));
	}

	@Test
	void selectsSetsAndRemovesTheSelectedItem() {
		assertSame(BlockType.GRASS, hotbar.getSelectedBlockType());
		hotbar.setSelectedSlot(2);
		assertSame(BlockType.STONE, hotbar.getSelectedBlockType());
		hotbar.setSelectedSlot(9);
		assertSame(BlockType.STONE, hotbar.getSelectedBlockType(), "no tenth slot");

		// Removing moves the later items down one slot, the tenth into the ninth.
		hotbar.removeItem(hotbar.getSelectedSlot());
		assertSame(BlockType.GLASS, hotbar.getSelectedBlockType());
		hotbar.setSelectedSlot(8);
		assertSame(BlockType.CACTUS, hotbar.getSelectedBlockType());

		hotbar.setItem(icon(BlockType.SAND), BlockType.SAND);
		assertSame(BlockType.SAND, hotbar.getSelectedBlockType());
		hotbar.removeItem(8);
		assertNull(hotbar.getSelectedBlockType(), "an empty slot places nothing");
		hotbar.setItem(icon(BlockType.DIRT), BlockType.DIRT);
		assertSame(BlockType.DIRT, hotbar.getSelectedBlockType());
	}

	@Test
	void laysNineSlotsSideBySideAtTheBottomCentreWithEachIconInside() {
		List<UIElement> elements = hotbar.buildElements(builder, 800, 600);
		assertEquals(18, elements.size());
		int left = elements.get(0).getX();
		int right = 0;
		for(int i = 0; i < 9; i++) {
			UIElement slot = elements.get(2 * i);
			UIElement item = elements.get(2 * i + 1);
			// The slot quad's side is its scale, so it is drawn scale times scale pixels wide.
			int width = slot.getScaleX() * slot.getScaleX();
			if(i > 0) assertTrue(slot.getX() >= right, "slot " + i + " overlaps the one before");
			right = slot.getX() + width;
			assertEquals(elements.get(0).getY(), slot.getY());
			// Icons are unit quads, drawn at their scale.
			assertTrue(item.getX() >= slot.getX() && item.getX() + item.getScaleX() <= right);
			assertTrue(item.getY() >= slot.getY() && item.getY() + item.getScaleY() <= slot.getY() + width);
		}
		assertEquals(400, (left + right) / 2, "centred");
		assertTrue(elements.get(0).getY() < 100, "at the bottom");
	}
}
