/*
 * Pairs a Block with the integer world coordinates it sits at, fixed at construction and exposed
 * only through read-only getters.
 */
package net.valratix.world;

public class BlockInWorld {
	private Block block;
	private int worldX, worldY, worldZ;

	public BlockInWorld(Block block, int worldX, int worldY, int worldZ) {
		this.block = block;
		this.worldX = worldX;
		this.worldY = worldY;
		this.worldZ = worldZ;
	}

	public Block getBlock() {
		return block;
	}

	public int getWorldX() {
		return worldX;
	}

	public int getWorldY() {
		return worldY;
	}

	public int getWorldZ() {
		return worldZ;
	}
}
