/*
 * Each block holds one BlockType and asks that type whether it is air.
 */
package net.valratix.world;

public class Block {
	private final BlockType type;

	public Block(BlockType type) {
		this.type = type;
	}

	public BlockType getType() {
		return type;
	}

	public boolean isAir() {
		return type.isAir();
	}
}
