/*
 * Steps an entity once per frame. It applies a constant downward speed of 9.81 only while the
 * entity is not standing on a solid block. It then moves the entity one axis at a time against
 * unit-cube blocks, undoing or snapping any axis whose move overlaps a solid block. Nearby blocks
 * from the world feed only the ground check, while collision checks query the world cell by cell.
 */
package net.valratix.physic;

import java.util.List;

import net.valratix.entities.AABB;
import net.valratix.entities.PhysicalEntity;
import net.valratix.entities.Player;
import net.valratix.world.Block;
import net.valratix.world.BlockInWorld;
import net.valratix.world.World;

import org.joml.Vector3f;

public class PhysicManager {

	private World world;

	public PhysicManager(World world) {
		this.world = world;
	}

	/**
	 * The entity must be a Player, because it is cast to Player for collision resolution.
	 */
	public void update(float deltaTime, PhysicalEntity player) {
		Vector3f pos = player.getPosition();
		List<BlockInWorld> nearbyBlocks = world.getNearbyBlocks(pos.x, pos.y, pos.z, 2f);

		boolean grounded = isOnGround(player, nearbyBlocks);

		// Gravitation anwenden
		Vector3f velocity = new Vector3f();
		if (!grounded) {
			// velocity starts from zero on every call, so the fall speed stays fixed rather than
			// accelerating: with deltaTime 0.016 the entity drops about 0.157 per step.
			velocity.y = -9.81f; // Gravitation
		}

		// Bewegung für diesen Schritt
		Vector3f newPos = new Vector3f(pos).add(new Vector3f(velocity).mul(deltaTime));

		// Kollisionserkennung / Auflösung
		newPos = resolveCollisions((Player) player, world, newPos);

		// Setze neue Position
		player.setPosition(newPos);
	}

	public boolean isOnGround(PhysicalEntity player, List<BlockInWorld> blocks) {

		Vector3f pos = player.getPosition();
		AABB box = player.getHitboxAt(pos);
		float epsilon = 0.05f; // kleine Toleranz, um "auf dem Block" zu stehen

		// Bodencheck: ist der Spieler knapp über einem Block?
		AABB checkBox = new AABB(box.minX, box.minY - epsilon, box.minZ, box.maxX, box.minY, box.maxZ);

		for (BlockInWorld block : blocks) {
			if (block.getBlock().getType().isAir())
				continue;
			AABB blockBox = new AABB(block.getWorldX(), block.getWorldY(), block.getWorldZ(), block.getWorldX() + 1,
					block.getWorldY() + 1, block.getWorldZ() + 1);

			if (checkBox.intersects(blockBox)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * X, Y and Z are applied in that order, each tested separately, so a blocked axis does not
	 * cancel sliding along the others; the blocked axis also has its velocity zeroed.
	 */
	public Vector3f resolveCollisions(Player player, World world, Vector3f targetPos) {
		Vector3f pos = new Vector3f(player.getPosition());
		Vector3f result = new Vector3f(pos);

		// Bewegungsdifferenz berechnen
		Vector3f move = new Vector3f(targetPos).sub(pos);

		// X-Achse prüfen
		result.x += move.x;
		if (intersectsSolidBlock(player, world, result)) {
			result.x = pos.x; // Bewegung blockieren
			move.x = 0;
			player.getVelocity().x = 0;
		}

		// Y-Achse prüfen
		result.y += move.y;
		if (intersectsSolidBlock(player, world, result)) {
			// Spieler auf Blockoberseite setzen, nicht zurückschieben!
			if (move.y < 0) {
				// Kollision von oben
				AABB playerBox = player.getHitboxAt(result);
				// The floor of the hitbox bottom picks the block it sank into: a bottom at 4.9
				// gives blockY 4, so result.y becomes 5 - hitbox.minY, resting the box on that
				// block's top face.
				int blockY = (int) Math.floor(playerBox.minY);
				result.y = blockY + 1 - player.hitbox.minY; // über Block setzen
			} else {
				// Kollision von unten
				result.y = pos.y; // zurück auf alte Höhe
			}
			move.y = 0;
			player.getVelocity().y = 0;
		}

		// Z-Achse prüfen
		result.z += move.z;
		if (intersectsSolidBlock(player, world, result)) {
			result.z = pos.z;
			move.z = 0;
			player.getVelocity().z = 0;
		}

		return result;
	}

	/**
	 * Visits every cell between the floored hitbox bounds, inclusive, then tests real overlap;
	 * minX 0.7 and maxX 1.3 visit cells 0 and 1. Null blocks count as empty.
	 */
	private boolean intersectsSolidBlock(Player player, World world, Vector3f pos) {
		AABB hitbox = player.getHitboxAt(pos);
		int minX = (int) Math.floor(hitbox.minX);
		int maxX = (int) Math.floor(hitbox.maxX);
		int minY = (int) Math.floor(hitbox.minY);
		int maxY = (int) Math.floor(hitbox.maxY);
		int minZ = (int) Math.floor(hitbox.minZ);
		int maxZ = (int) Math.floor(hitbox.maxZ);

		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					Block block = world.getBlockAt(x, y, z);
					if (block != null && !block.getType().isAir()) {
						AABB blockBox = new AABB(x, y, z, x + 1, y + 1, z + 1);
						if (hitbox.intersects(blockBox)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public World getWorld() {
		return world;
	}

}
