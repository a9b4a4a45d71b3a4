/*
 * Enumerates block kinds, each carrying a numeric id, air and transparency flags, six per-face
 * atlas cells, a solidity flag and a collision box. Chunk meshing reads getFaceUV with the same
 * face index it uses for neighbour offsets, and uses isBlockSolid, isNotSolid and getId to decide
 * which faces stay hidden; byId maps an id back to a constant.
 */
package net.valratix.world;

import net.valratix.entities.AABB;

public enum BlockType {
	/**
	 * AIR has null face cells and a zero-size box; Chunk skips air blocks before any face lookup,
	 * so those nulls are not read there.
	 */
	AIR(0, true, true, new FaceUV[] { null, null, null, null, null, null }, false,
			new AABB(0, 0, 0, 0, 0, 0)),

	/**
	 * Face indices 2 and 3 use different cells from the other four, so a face's look depends on
	 * its position in the array.
	 */
	GRASS(1, false, false,
			new FaceUV[] { new FaceUV(0, 0), new FaceUV(0, 0), new FaceUV(1, 0), new FaceUV(2, 0), new FaceUV(0, 0), new FaceUV(0, 0) },
			true,
			new AABB(0, 0, 0, 1, 1, 1)), DIRT(2, false, false,
					new FaceUV[] {
							new FaceUV(2, 0), new FaceUV(2, 0), new FaceUV(2, 0),
							new FaceUV(2, 0), new FaceUV(2, 0), new FaceUV(2, 0)
					}, true, new AABB(0, 0, 0, 1, 1, 1)),

	STONE(3, false,
			false,
			new FaceUV[] {
					new FaceUV(3, 0), new FaceUV(3, 0), new FaceUV(3, 0),
					new FaceUV(3, 0), new FaceUV(3, 0), new FaceUV(3, 0)
			}, true,
			new AABB(0, 0, 0, 1, 1, 1)),

	GLASS(4, false, true,
			new FaceUV[] {
					new FaceUV(0, 1), new FaceUV(0, 1), new FaceUV(0, 1),
					new FaceUV(0, 1), new FaceUV(0, 1), new FaceUV(0, 1)
			}, false, new AABB(0, 0, 0, 1, 1, 1)),
	/**
	 * SNOW keeps a full set of face cells, but its box differs from the unit box in its fifth
	 * argument (0.5 instead of 1).
	 */
	SNOW(5, false, false, new FaceUV[] { new FaceUV(1, 1), new FaceUV(1, 1), new FaceUV(1, 1), new FaceUV(1, 1),
			new FaceUV(1, 1), new FaceUV(1, 1) }, true, new AABB(0, 0, 0, 1, 0.5f, 1)),

	SAND(6, false, false, new FaceUV[] { new FaceUV(2, 1), new FaceUV(2, 1), new FaceUV(2, 1), new FaceUV(2, 1),
			new FaceUV(2, 1), new FaceUV(2, 1) }, true, new AABB(0, 0, 0, 1, 1, 1)),
	SANDSTONE(7, false, false, new FaceUV[] { new FaceUV(3, 1), new FaceUV(3, 1), new FaceUV(3, 1), new FaceUV(3, 1),
			new FaceUV(3, 1), new FaceUV(3, 1) }, true, new AABB(0, 0, 0, 1, 1, 1)),
	LEAVES(4, false, false, new FaceUV[] { new FaceUV(0, 2), new FaceUV(0, 2), new FaceUV(0, 2), new FaceUV(0, 2),
			new FaceUV(0, 2), new FaceUV(0, 2) }, false, new AABB(0, 0, 0, 1, 1, 1)),

	WOOD(1, false, false, new FaceUV[] { new FaceUV(1, 2), new FaceUV(1, 2), new FaceUV(2, 2), new FaceUV(2, 2),
			new FaceUV(1, 2), new FaceUV(1, 2), }, true, new AABB(0, 0, 0, 1, 1, 1)),
	CACTUS(8, false, false, new FaceUV[] { new FaceUV(3, 2), new FaceUV(3, 2), new FaceUV(3, 2), 
            new FaceUV(0, 3), new FaceUV(3, 2), new FaceUV(3, 2) }, true, new AABB(0, 0, 0, 1, 1, 1));


	private final int id;
	private final boolean isAir;
	private final boolean isTransparent;
	/**
	 * Six entries indexed by face number 0 to 5; getFaceUV does no bounds check, so any other
	 * index throws.
	 */
	private final FaceUV[] faces;
	private boolean isSolid;

	private AABB hitbox;

	private BlockType(int id, boolean isAir, boolean isTransparent, FaceUV[] faces, boolean isSolid, AABB hitbox) {
		this.id = id;
		this.isAir = isAir;
		this.isTransparent = isTransparent;
		this.faces = faces;
		this.isSolid = isSolid; 
		
		this.hitbox = hitbox; 
	}

	public int getId() {
		return id;
	}

	public boolean isAir() {
		return isAir;
	}

	public FaceUV getFaceUV(int faceIndex) {
		return faces[faceIndex];
	}

	/**
	 * Linear scan in declaration order: the first constant whose id matches wins, and an unknown
	 * id falls back to AIR rather than null.
	 */
	public static BlockType byId(int id) {
		for (BlockType t : values())
			if (t.id == id)
				return t;
		return AIR;
	}

	public boolean isBlockSolid() {
		return this.isSolid;
	}
	
	/**
	 * Inverse of isBlockSolid; Chunk.isFaceExposed uses it to send non-solid blocks down the
	 * id-comparison rule.
	 */
	public boolean isNotSolid() {
		return !this.isSolid;
	}
	
	public AABB getHitbox() {
		return hitbox; 
	}
	
	public boolean isTransparent() {
		return isTransparent;
	}
}
