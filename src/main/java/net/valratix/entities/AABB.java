package net.valratix.entities;

/**
 * Axis-aligned box from (minX, minY, minZ) to (maxX, maxY, maxZ).
 */
public class AABB {

    /**
     * Public and mutable; intersects assumes min is at most max on each axis.
     */
    public float minX, minY, minZ;
    public float maxX, maxY, maxZ;

    public AABB(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * A strict overlap: boxes that only touch do not intersect, so a player standing on a block
     * can still walk over it.
     */
    public boolean intersects(AABB other) {
        // On x, the boxes [0, 1] and [1, 2] give 1 > 1, false, so touching boxes do not overlap.
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }
}
