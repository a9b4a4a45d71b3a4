/*
 * Adds an axis-aligned box stored relative to the entity's position and builds world-space boxes
 * from it by offsetting every bound by a position.
 */
package net.valratix.entities;

import net.valratix.core.Model;

import org.joml.Vector3f;

public abstract class PhysicalEntity extends Entity {

    public AABB hitbox;

    public PhysicalEntity(float x, float y, float z, float yaw, float pitch, float speed, Model model, AABB hitbox) {
        super(x, y, z, yaw, pitch, model, speed);
        this.hitbox = hitbox;

    }

    /**
     * Offsets the box by the current position: a minX of -0.3 at x 10 gives 9.7.
     */
    public AABB getWorldHitbox() {
        return new AABB(
                getPosition().x + hitbox.minX,
                getPosition().y + hitbox.minY,
                getPosition().z + hitbox.minZ,
                getPosition().x + hitbox.maxX,
                getPosition().y + hitbox.maxY,
                getPosition().z + hitbox.maxZ
        );
    }

    /**
     * Same offset at any given position, so a candidate position can be tested without moving the
     * entity.
     */
    public AABB getHitboxAt(Vector3f pos) {
        return new AABB(
                pos.x + hitbox.minX,
                pos.y + hitbox.minY,
                pos.z + hitbox.minZ,
                pos.x + hitbox.maxX,
                pos.y + hitbox.maxY,
                pos.z + hitbox.maxZ
        );
    }
}
