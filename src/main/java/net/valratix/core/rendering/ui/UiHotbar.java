package net.valratix.core.rendering.ui;

import java.util.ArrayList;
import java.util.List;

import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.core.Texture;
import net.valratix.world.BlockType;

public class UiHotbar {
	private int selectedSlot, slotCount, x, y, slotTextureId;
	private float scale;
	private boolean isDirty = true;
	private List<Model> items = new ArrayList<>();
	private List<BlockType> itemTypes = new ArrayList<>();
	private List<UIElement> elements = new ArrayList<>();
	private List<Model> slotModels = new ArrayList<>();
	private static final int SLOT_SIZE = 8;
	private int hotbarWidth, hotbarHeight;

	/**
	 * slotTextureId is wrapped in a new Texture for every slot model on each rebuild.
	 */
	public UiHotbar(int selectedSlot, int slotCount, int x, int y, int slotTextureId, float scale) {
		this.selectedSlot = selectedSlot;
		this.slotCount = slotCount;
		this.x = x;
		this.y = y;
		this.slotTextureId = slotTextureId;
		this.scale = scale;
	}

	/**
	 * Null items and duplicates are ignored; items fill slots in insertion order.
	 */
	public void addItem(Model item, BlockType type) {
		if(item == null || items.contains(item)) return;
		items.add(item);
		itemTypes.add(type);
		isDirty = true;
	}

	/**
	 * Writes into the selected slot, padding both lists with nulls so the index exists. The two
	 * lists stay the same length.
	 */
	public void setItem(Model item, BlockType type) {
		if (item == null) return;

		while (items.size() <= selectedSlot) {
			items.add(null);
		}
		while (itemTypes.size() <= selectedSlot) {
			itemTypes.add(null);
		}

		items.set(selectedSlot, item);
		itemTypes.set(selectedSlot, type);
		isDirty = true;
	}

	/**
	 * Removing shifts later items down one slot. Out of range slots are ignored.
	 */
	public void removeItem(int slot) {
		System.out.println(slot);
		if (slot < items.size()) {
			items.remove(slot);
			itemTypes.remove(slot);
			isDirty = true;
		}
	}

	public BlockType getSelectedBlockType() {
		if (selectedSlot < itemTypes.size()) {
			return itemTypes.get(selectedSlot);
		}
		return null;
	}

	/**
	 * The selection changes only for 0 to slotCount minus 1, but any differing value still marks
	 * the bar dirty.
	 */
	public void setSelectedSlot(int slot) {
		if (selectedSlot != slot) {
			isDirty = true;
		}
		if (slot >= 0 && slot < slotCount) {
			this.selectedSlot = slot;
		}
	}

	/**
	 * screenHeight is unused; the bar is placed from the bottom using only the width.
	 */
	public List<UIElement> buildElements(ModelBuilder modelBuilder, int screenWidth, int screenHeight) {
		if (slotCount <= 0) return elements;

		// Only rebuild when dirty
		if (isDirty) {
			rebuildModel(screenWidth, modelBuilder);
		}

		return elements;
	}

	/**
	 * Rebuild the hotbar model with current items and selection state
	 */
	public void rebuildModel(int screenWidth, ModelBuilder modelBuilder) {
		// The last build's slot backgrounds are freed; the item models belong to the caller.
		for (Model slotModel : slotModels) {
			slotModel.cleanup();
			modelBuilder.unregisterModel(slotModel);
		}
		slotModels.clear();
		elements.clear();

		// Calculate scaled dimensions
		int scaledSize = Math.round(SLOT_SIZE * scale);

		// Calculate hotbar position and size (centered horizontally)
		hotbarWidth = slotCount * SLOT_SIZE * scaledSize;
		hotbarHeight = scaledSize * SLOT_SIZE;
		// Centred horizontally; y sits scaledSize plus 10 above the bottom.
		x = (screenWidth - hotbarWidth) / 2;
		y = scaledSize + 10;

		// Build texture coordinates for all slots: selected slots use the right half of the texture, others the left half
		float[][] slotUVs = new float[slotCount][];
		for (int i = 0; i < slotCount; i++) {
			slotUVs[i] = (i == selectedSlot)
					? new float[] { 0.5f, 0f, 1f, 0f, 1f, 0.5f, 0.5f, 0.5f }
					: new float[] { 0f, 0f, 0.5f, 0f, 0.5f, 0.5f, 0f, 0.5f };
		}

		for (int i = 0; i < slotCount; i++) {
			// Create slot background model with correct UV coordinates
			Model slotModel = modelBuilder.create2DQuadWithUV(scaledSize, scaledSize, slotUVs[i]);
			slotModel.setTexture(new Texture(slotTextureId));
			slotModels.add(slotModel);

			int slotX = x + i * (scaledSize * SLOT_SIZE);
			int slotY = y;

			// The quad is scaledSize wide, so SLOT_SIZE draws it as wide as the step.
			elements.add(new UIElement(slotModel, slotX, slotY, SLOT_SIZE, SLOT_SIZE));

			// Add item on top of slot if this slot has an item
			if (i < items.size()) {
				Model itemModel = items.get(i);
				// With scale 2, scaledSize is 16, itemSize (16*2/3)*8 is 80, and the offset inside
				// the 128 wide step is 24.
				int itemSize = (scaledSize * 2 / 3) * SLOT_SIZE; // Item slightly smaller than slot
				int offset = (scaledSize * SLOT_SIZE - itemSize) / 2;

				// A null entry left by setItem padding is still added as an element; render2D
				// skips it.
				elements.add(new UIElement(itemModel, slotX + offset, slotY + offset, itemSize, itemSize));
			}
		}

		isDirty = false;
	}

	/**
	 * Mark hotbar as dirty so it will be rebuilt on the next build
	 */
	public void markDirty() {
		isDirty = true;
	}

	public int getHotbarX() { return x; }
	public int getHotbarY() { return y; }
	public int getHotbarWidth() { return hotbarWidth; }
	public int getHotbarHeight() { return hotbarHeight; }
	public int getSelectedSlot() { return selectedSlot; }
}
