/*
 * Simulates a Player in a generated world at 60 fixed updates per second against PhysicManager.
 * move overwrites the horizontal velocity before every update and leaves y to the player's own
 * gravity and jumping. The tests cover falling and landing on the surface, jumping only from the
 * ground, a wall stopping a walk, and flying without gravity.
 */
package net.valratix.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.Camera;
import net.valratix.core.rendering.Frustum;
import net.valratix.physic.PhysicManager;
import net.valratix.test.Testgame;
import net.valratix.world.Block;
import net.valratix.world.BlockType;
import net.valratix.world.World;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerTest {
	/**
	 * A fixed 1/60 s step keeps runs reproducible; durations are turned into step counts.
	 */
	private static final float STEP = 1f / 60;

	private final World world = new World(new ModelBuilder());
	private final PhysicManager physics = new PhysicManager(world);
	private final Camera camera = new Camera();
	private int surface;

	@BeforeEach
	void generate() {
		world.generateOnStart(0, 0, new Frustum());
		// Per the assertions below, a player resting on column (0, 0) has its y equal to surface.
		surface = Testgame.surfaceY(world, 0, 0);
	}

	@AfterEach
	void shutdown() {
		world.shutdown();
	}

	/**
	 * Walks as the game does: the heading's direction at the player's speed, then one update.
	 */
	private void walk(Player player, float yaw, float seconds) {
		// Yaw 90 points along +x, as the wall test relies on.
		move(player, camera.getForwardDirection(yaw).mul(player.getSpeed()), seconds);
	}

	private void stand(Player player, float seconds) {
		move(player, new Vector3f(), seconds);
	}

	private void move(Player player, Vector3f velocity, float seconds) {
		// Math.round(seconds / STEP) steps: 3 s is 180 updates and 0.3 s is 18.
		for(int i = 0; i < Math.round(seconds / STEP); i++) {
			// Only x and z are reset each step, so y accumulates gravity and jumps inside update.
			player.getVelocity().x = velocity.x;
			player.getVelocity().z = velocity.z;
			player.update(physics, STEP);
		}
	}

	@Test
	void fallsOntoTheGroundJumpsFromItOnlyAndLandsAgain() {
		Player player = new Player(0.5f, surface + 5, 0.5f, null);
		// One update starts the fall, so the jump right after it happens in the air and must be
		// refused.
		player.update(physics, STEP);
		player.jump();
		assertTrue(player.getVelocity().y < 0, "no jump in the air");

		stand(player, 3);
		assertEquals(surface, player.getPosition().y, 1e-4);
		assertTrue(player.isOnGround());

		player.jump();
		stand(player, 0.3f);
		// 18 updates after the jump, the feet are more than one block up.
		assertTrue(player.getPosition().y > surface + 1);
		stand(player, 3);
		assertEquals(surface, player.getPosition().y, 1e-4);
	}

	@Test
	void walksOverTheGroundUntilAWallStopsIt() {
		// A flat step of ground toward +x, then a wall two blocks high.
		world.setBlockAt(1, surface - 1, 0, new Block(BlockType.STONE));
		// Clears three blocks above the step so that only the wall at x = 2 blocks the way.
		for(int y = surface; y < surface + 3; y++) world.setBlockAt(1, y, 0, new Block(BlockType.AIR));
		world.setBlockAt(2, surface, 0, new Block(BlockType.STONE));
		world.setBlockAt(2, surface + 1, 0, new Block(BlockType.STONE));

		Player player = new Player(0.5f, surface, 0.5f, null);
		walk(player, 90, 2);
		Vector3f pos = player.getPosition();
		// x stops between 1.6 and 1.7, short of the wall face at x = 2.
		assertTrue(pos.x > 1.6f && pos.x <= 1.7f, "stopped at the wall, x " + pos.x);
		// z stays 0.5 because yaw 90 has no z component.
		assertEquals(0.5f, pos.z, 1e-4);
		assertEquals(surface, pos.y, 1e-4);
	}

	@Test
	void fliesWithoutGravity() {
		Player player = new Player(0.5f, surface + 10, 0.5f, null);
		player.setFlying(true);
		// The upward speed is set once; stand then rewrites only x and z.
		player.getVelocity().y = player.getSpeed();
		stand(player, 1);
		// The upward velocity lasts one update, then the player hovers.
		assertEquals(surface + 10 + player.getSpeed() * STEP, player.getPosition().y, 1e-4);
		assertFalse(player.isOnGround());
	}
}
