package net.valratix.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.valratix.HiddenWindow;
import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.Frustum;
import net.valratix.entities.Player;
import net.valratix.test.Testgame;
import net.valratix.test.Testgame.RaycastHit;

import org.joml.Vector3f;
import org.joml.Vector3i;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlockEditTest {
	/**
	 * This is the reach the breaking and placing rays are limited to.
	 */
	private static final float REACH = 8;

	private final World world = new World(new ModelBuilder());
	private Chunk chunk;
	private Player player;
	private int surface;

	@BeforeEach
	void generate() {
		HiddenWindow.open();
		world.generateOnStart(0, 0, new Frustum());
		chunk = world.getChunk(0, 0);
		surface = Testgame.surfaceY(world, 0, 0);
		player = new Player(0.5f, surface, 0.5f, null);
	}

	@AfterEach
	void shutdown() {
		world.shutdown();
	}

	/**
	 * Runs frames until the chunk's drawn model is the mesh of its blocks as they are now.
	 */
	private Model drawnModel() throws InterruptedException {
		// This is the hash of the mesh the blocks give now, and the loop waits for the drawn model
		// to match it.
		int expected = chunk.buildMeshData(world, 0, 0).meshHash;
		// The loop runs up to 2000 frames of 5 ms, about 10 s. Each getVisibleChunkModels call is
		// one frame of loading and meshing.
		for(int frame = 0; frame < 2000 && (chunk.lastBuiltHash != expected || chunk.getCachedModel() == null); frame++) {
			world.getVisibleChunkModels(0.5f, 0.5f, 60, 60);
			Thread.sleep(5);
		}
		assertEquals(expected, chunk.lastBuiltHash, "the chunk was re-meshed with the change");
		return chunk.getCachedModel();
	}

	/**
	 * Runs frames until the edge neighbours are loaded; they change the chunk's border faces.
	 */
	private void loadEdgeNeighbours() throws InterruptedException {
		// The same frame loop as above runs until all four neighbours exist.
		for(int frame = 0; frame < 2000 && (world.getChunk(1, 0) == null || world.getChunk(-1, 0) == null || world.getChunk(0, 1) == null || world.getChunk(0, -1) == null); frame++) {
			world.getVisibleChunkModels(0.5f, 0.5f, 60, 60);
			Thread.sleep(5);
		}
	}

	@Test
	void breaksTheBlockInViewAndPlacesOnTheFaceThatWasHit() throws InterruptedException {
		// The edits wait for the neighbours, so that only the edits change the mesh after this.
		loadEdgeNeighbours();
		Model before = drawnModel();
		// Looking down from the eyes, the ray enters the ground block through its top face.
		Vector3f eyes = new Vector3f(0.5f, surface + 1.6f, 0.5f);
		// A pitch of 89 degrees looks just short of straight down.
		RaycastHit hit = player.getFocusedBlockWithFace(eyes, new Vector3f(89, 0, 0), REACH, world);
		assertEquals(new Vector3i(0, surface - 1, 0), hit.block());
		// The normal points up, out of the top face.
		assertEquals(new Vector3i(0, 1, 0), hit.faceNormal());

		world.setBlockAt(0, surface - 1, 0, new Block(BlockType.AIR));
		assertTrue(world.getBlockAt(0, surface - 1, 0).isAir());
		// Breaking a block gives a different drawn model.
		assertNotEquals(before, drawnModel());

		// Looking level at a block ahead (yaw 0 is -z), the ray enters its +z face, so the new
		// block goes in front of it, toward the eyes.
		world.setBlockAt(0, 200, 12, new Block(BlockType.STONE));
		// The eyes at z 15.5 are 2.5 blocks from the stone's +z face at 13, well inside the reach
		// of 8.
		eyes = new Vector3f(0.5f, 200.5f, 15.5f);
		hit = player.getFocusedBlockWithFace(eyes, new Vector3f(0, 0, 0), REACH, world);
		assertEquals(new Vector3i(0, 200, 12), hit.block());
		assertEquals(new Vector3i(0, 0, 1), hit.faceNormal());
		// The hit block plus its face normal is (0, 200, 13).
		Vector3i target = new Vector3i(hit.block()).add(hit.faceNormal());
		world.setBlockAt(target.x, target.y, target.z, new Block(BlockType.SAND));
		assertSame(BlockType.SAND, world.getBlockAt(0, 200, 13).getType());
		drawnModel();
	}

	@Test
	void rebuildsAChunkInFullAfterAnEditOvertookItsFirstMesh() throws InterruptedException {
		// The first full mesh is built, then the edit's; the edit's is applied first, so the full
		// one arrives stale.
		while(chunk.getVerticesArray().length == 0 || world.getActiveWorkerCount() > 0) Thread.sleep(5);
		world.setBlockAt(0, surface - 1, 0, new Block(BlockType.AIR));
		while(chunk.hasSubBuildScheduled() || world.getActiveWorkerCount() > 0) Thread.sleep(5);
		// An empty neighbour shows the chunk's whole east border, which only a full build meshes.
		world.addChunk(1, 0, new Chunk());
		loadEdgeNeighbours();
		drawnModel();
	}

	@Test
	void findsNoBlockBeyondTheReach() {
		// From 20 above the ground, the top face is past the reach of 8 but within 30.
		Vector3f eyes = new Vector3f(0.5f, surface + 20, 0.5f);
		assertNull(player.getFocusedBlockWithFace(eyes, new Vector3f(89, 0, 0), REACH, world));
		assertNotNull(player.getFocusedBlockWithFace(eyes, new Vector3f(89, 0, 0), 30, world));
	}
}
