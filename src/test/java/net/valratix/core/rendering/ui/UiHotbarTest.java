/*
 * Tests the hotbar with real GL models. It covers selection by slot index and its bounds, removal
 * shifting later items down, and setting the selected slot's item. It also checks the layout of
 * nine slots at the bottom centre at two scales, and that a rebuild frees the old slot models but
 * keeps the item models. Each test gets a fresh bar filled with every non-air type, so ten items
 * meet nine slots. quadWidth reads a model's vertex buffer back from the GPU to measure it.
 */
package net.valratix.core.rendering.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.valratix.HiddenWindow;
import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.world.BlockType;
import net.valratix.world.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

class UiHotbarTest {
	private final ModelBuilder builder = new ModelBuilder();
	private UiHotbar hotbar;

	@BeforeEach
	void fill() {
		HiddenWindow.open();
		hotbar = filled(1f);
	}

	/**
	 * As the game fills it: every placeable type, ten items for nine slots.
	 */
	private UiHotbar filled(float scale) {
		UiHotbar bar = new UiHotbar(0, 9, 0, 0, 0, scale);
		for(BlockType type : BlockType.values()) {
			if(!type.isAir()) bar.addItem(icon(type), type);
		}
		return bar;
	}

	private Model icon(BlockType type) {
		return builder.create2DQuadWithUV(1, 1, type.getFaceUV(0).toUVs(World.ATLAS_SIZE));
	}

	@Test
	void selectsSetsAndRemovesTheSelectedItem() {
		// The expected types follow the order in which filled() adds them, BlockType.values() with
		// air skipped.
		assertSame(BlockType.GRASS, hotbar.getSelectedBlockType());
		hotbar.setSelectedSlot(2);
		assertSame(BlockType.STONE, hotbar.getSelectedBlockType());
		// Index 9 is past the nine slots, so the selection stays at 2.
		hotbar.setSelectedSlot(9);
		assertSame(BlockType.STONE, hotbar.getSelectedBlockType(), "no tenth slot");

		// Removing moves the later items down one slot, the tenth into the ninth.
		hotbar.removeItem(hotbar.getSelectedSlot());
		// Slot 2 stays selected and now holds GLASS, the item that was in slot 3.
		assertSame(BlockType.GLASS, hotbar.getSelectedBlockType());
		hotbar.setSelectedSlot(8);
		// Slot 8 now holds the former tenth item.
		assertSame(BlockType.CACTUS, hotbar.getSelectedBlockType());

		// setItem replaces the item in the selected slot, which is slot 8 here.
		hotbar.setItem(icon(BlockType.SAND), BlockType.SAND);
		assertSame(BlockType.SAND, hotbar.getSelectedBlockType());
		hotbar.removeItem(8);
		// Nothing lies beyond slot 8, so removing it leaves that slot empty until setItem fills it
		// again.
		assertNull(hotbar.getSelectedBlockType(), "an empty slot places nothing");
		hotbar.setItem(icon(BlockType.DIRT), BlockType.DIRT);
		assertSame(BlockType.DIRT, hotbar.getSelectedBlockType());
	}

	@Test
	void laysNineSlotsSideBySideAtTheBottomCentreWithEachIconInsideAtAnyScale() {
		for(float scale : new float[] { 1f, 2f }) {
			// Elements come in pairs, a slot and then its icon, which gives 18. A 1600-wide window
			// puts the centre at 800.
			List<UIElement> elements = filled(scale).buildElements(builder, 1600, 600);
			assertEquals(18, elements.size());
			int left = elements.get(0).getX();
			int right = 0;
			for(int i = 0; i < 9; i++) {
				UIElement slot = elements.get(2 * i);
				UIElement item = elements.get(2 * i + 1);
				// Pixel width is the vertex-buffer width times the element's scale, rounded, so
				// the checks hold at both scale 1 and scale 2.
				int width = Math.round(quadWidth(slot.getModel()) * slot.getScaleX());
				// Each slot starts exactly where the previous one ended, with no gap or overlap.
				if(i > 0) assertEquals(right, slot.getX(), "slot " + i + " at scale " + scale + " follows the one before");
				right = slot.getX() + width;
				assertEquals(elements.get(0).getY(), slot.getY());
				int itemWidth = Math.round(quadWidth(item.getModel()) * item.getScaleX());
				assertTrue(item.getX() >= slot.getX() && item.getX() + itemWidth <= right, "icon " + i + " at scale " + scale);
				// The icon quad is built 1 by 1, so its width stands in for its height; the slot's
				// width is used the same way.
				assertTrue(item.getY() >= slot.getY() && item.getY() + itemWidth <= slot.getY() + width);
			}
			// (left + right) / 2 is the middle of the row of nine, compared with half of 1600.
			assertEquals(800, (left + right) / 2, "centred");
			assertTrue(elements.get(0).getY() < 100, "at the bottom");
		}
	}

	/**
	 * The width of a 2D quad as its vertex buffer holds it, before the element's scale.
	 */
	private static float quadWidth(Model model) {
		// Binds the model's VAO, then binds the buffer attached to attribute 0, so
		// glGetBufferSubData reads that buffer's first 12 floats (four 3-float vertices).
		GL30.glBindVertexArray(model.getId());
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, GL20.glGetVertexAttribi(0, GL15.GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING));
		float[] vertices = new float[12];
		GL15.glGetBufferSubData(GL15.GL_ARRAY_BUFFER, 0, vertices);
		// Takes the width as the x distance between the first and second vertex, floats 0 and 3.
		return vertices[3] - vertices[0];
	}

	@Test
	void rebuildingFreesTheOldSlotsAndKeepsTheItems() {
		// The copy keeps the first build's elements after the second build.
		List<UIElement> before = new ArrayList<>(hotbar.buildElements(builder, 800, 600));
		hotbar.setSelectedSlot(1);
		hotbar.buildElements(builder, 800, 600);
		for(int i = 0; i < 9; i++) {
			// The test treats a model id of 0 as freed: slot models from the first build are
			// released, while each item model survives.
			assertEquals(0, before.get(2 * i).getModel().getId(), "slot " + i + " of the last build is freed");
			assertNotEquals(0, before.get(2 * i + 1).getModel().getId(), "item " + i + " is kept");
		}
	}
}
