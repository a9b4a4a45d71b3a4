/*
 * Tests World generation, chunk streaming, face culling and block-to-chunk coordinate mapping,
 * along with CubeMesh winding and BiomeFactory coverage. Chunks around the origin come from
 * generateOnStart. getVisibleChunkModels is then called in a loop, one call per frame, while
 * background work loads and meshes further chunks. Tests that need GL models open the hidden
 * window first. Each test shuts the world down afterwards.
 */
package net.valratix.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.Set;

import net.valratix.HiddenWindow;
import net.valratix.core.ModelBuilder;
import net.valratix.core.Object;
import net.valratix.core.rendering.Camera;
import net.valratix.core.rendering.Frustum;
import net.valratix.core.utils.Transformation;
import net.valratix.world.worldgen.BiomeFactory;
import net.valratix.world.worldgen.BiomeFactory.BiomeType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldTest {
	private final World world = new World(new ModelBuilder());

	@AfterEach
	void shutdown() {
		world.shutdown();
	}

	@Test
	void generatesColumnsWithASurfaceAndAMeshWithFaces() {
		world.generateOnStart(0, 0, new Frustum());
		Chunk chunk = world.getChunk(0, 0);
		assertNotNull(chunk);
		for(int x = 0; x < 16; x++) {
			for(int z = 0; z < 16; z++) {
				int top = -1;
				// Scans down from 255 and stops at the first non-null, non-air block.
				for(int y = 255; y >= 0 && top < 0; y--) {
					Block block = chunk.getBlock(x, y, z);
					if(block != null && !block.isAir()) top = y;
				}
				// The surface lies in the terrain's height range and is solid down to bedrock.
				assertTrue(top >= 64 && top <= 255, "surface at " + x + "," + z);
				assertFalse(chunk.getBlock(x, 0, z).isAir());
			}
		}
		MeshBuildResult mesh = chunk.buildMeshData(world, 0, 0);
		// 256 columns, each with a visible top face, at 6 indices per face.
		assertTrue(mesh.indices.length >= 256 * 6, "at least the top face of every column");
		// Each vertex has 3 position floats and 2 UV floats.
		assertEquals(mesh.vertices.length / 3 * 2, mesh.uvs.length);
		// A face is 4 vertices (12 floats) and 6 indices.
		assertEquals(mesh.vertices.length / 12 * 6, mesh.indices.length);
	}

	@Test
	void drawsLoadedChunksInFrontOfTheCameraAndNotBehindIt() throws InterruptedException {
		HiddenWindow.open();
		Frustum frustum = new Frustum();
		world.generateOnStart(0, 0, frustum);
		// Yaw 0 looks along -z: chunk (0, -1) is ahead of the camera, chunk (0, 1) behind it.
		Camera camera = new Camera(new Vector3f(8, 140, 8), new Vector3f(0, 0, 0));
		// 60° vertical field of view at 4:3, near 0.1 and far 1000. The frustum is set before the
		// first frame so culling uses it.
		frustum.update(new Matrix4f().setPerspective((float) Math.toRadians(60), 4f / 3, 0.1f, 1000f),
				Transformation.getViewMatrix(camera));

		boolean ahead = false;
		Chunk behind = null;
		// Runs up to 3000 frames of 5 ms each, because chunks are loaded and meshed in the
		// background.
		for(int frame = 0; frame < 3000 && !(ahead && behind != null && behind.isRenderable()); frame++) {
			for(Object model : world.getVisibleChunkModels(8, 8, 60, 60)) {
				Vector3f pos = model.getPosition();
				// The camera is at z 8 looking toward -z, so a chunk origin at z 16 or more lies
				// behind it.
				assertTrue(pos.z < 16, "a chunk behind the camera was drawn at z " + pos.z);
				if(pos.x == 0 && pos.z == -16) ahead = true;
			}
			behind = world.getChunk(0, 1);
			Thread.sleep(5);
		}
		assertTrue(ahead, "the chunk ahead was meshed and drawn");
		// The chunk behind has a mesh, so its absence from the drawn models comes from the
		// frustum.
		assertTrue(behind != null && behind.isRenderable(), "the chunk behind was loaded and meshed, but not drawn");
	}

	@Test
	void unloadsChunksPastTheRenderDistance() {
		HiddenWindow.open();
		world.generateOnStart(0, 0, new Frustum());
		// Chunk x 30 starts 480 blocks from the camera, far past the render distance, so one frame
		// unloads it.
		world.addChunk(30, 0, world.generate(30, 0));
		world.getVisibleChunkModels(8, 8, 60, 60);
		assertNull(world.getChunk(30, 0));
		assertNotNull(world.getChunk(0, 0));
	}

	@Test
	void hidesFacesBetweenSolidNeighboursAndShowsThemTowardAir() {
		Chunk chunk = new Chunk();
		world.addChunk(0, 0, chunk);
		chunk.setBlock(5, 10, 5, new Block(BlockType.STONE));
		// A lone block in an otherwise empty chunk shows all 6 faces.
		assertEquals(6, faces(chunk));
		chunk.setBlock(6, 10, 5, new Block(BlockType.STONE));
		assertEquals(10, faces(chunk), "the shared face of two stone blocks is culled");

		// Stone shows its face toward glass, glass toward another type, but not toward glass.
		chunk.setBlock(6, 10, 5, new Block(BlockType.GLASS));
		// Stone beside glass shows both shared faces: 6 + 6.
		assertEquals(12, faces(chunk));
		chunk.setBlock(5, 10, 5, new Block(BlockType.GLASS));
		// Two glass blocks hide their shared faces, leaving 10.
		assertEquals(10, faces(chunk));

		// A face on the chunk's edge stays hidden while the neighbour chunk is not loaded.
		chunk.setBlock(15, 10, 5, new Block(BlockType.STONE));
		// The block at x 15 shows 5 faces, its +x face hidden with no chunk at (1, 0): 10 + 5 =
		// 15.
		assertEquals(15, faces(chunk));
		world.addChunk(1, 0, new Chunk());
		// An empty neighbour chunk makes that +x face visible, giving 16.
		assertEquals(16, faces(chunk));
	}

	private int faces(Chunk chunk) {
		// Each face is 6 indices, so the face count is indices / 6.
		return chunk.buildMeshData(world, 0, 0).indices.length / 6;
	}

	@Test
	void findsBlocksAtNegativeCoordinatesInTheChunkBelowZero() {
		Chunk chunk = new Chunk();
		world.addChunk(-1, -1, chunk);
		// By floor division by 16, x -1 is chunk -1 at local 15 and z -16 is chunk -1 at local 0.
		world.setBlockAt(-1, 70, -16, new Block(BlockType.SAND));
		assertSame(BlockType.SAND, chunk.getBlock(15, 70, 0).getType());
		assertSame(BlockType.SAND, world.getBlockAt(-1, 70, -16).getType());
		// (0, 70, 0) lies in chunk (0, 0), which was never added.
		assertNull(world.getBlockAt(0, 70, 0), "an unloaded chunk gives null");
		// y 256 is above the top layer, 255.
		assertTrue(world.getBlockAt(-1, 256, -16).isAir(), "above the world is air");
	}

	@Test
	void cubeFacesWindCounterClockwiseAroundTheirNormalsWithTheirBottomEdgeFirst() {
		// With base vertex 0, the indices point straight into each face's four corners.
		int[] indices = CubeMesh.getFaceIndices(0);
		for(int face = 0; face < 6; face++) {
			float[] v = CubeMesh.getFaceVertices(face, 2, 3, 4);
			Vector3f normal = new Vector3f(World.FACE_NORMALS[face][0], World.FACE_NORMALS[face][1], World.FACE_NORMALS[face][2]);
			for(int t = 0; t < 6; t += 3) {
				// The cross product of the two triangle edges matches the outward normal only when
				// the corners wind counter-clockwise seen from outside.
				Vector3f a = corner(v, indices[t]);
				Vector3f ab = corner(v, indices[t + 1]).sub(a);
				Vector3f ac = corner(v, indices[t + 2]).sub(a);
				assertTrue(normal.equals(ab.cross(ac).normalize(), 1e-6f), "face " + face);
			}
			// Every corner lies on the side of the block the normal points to.
			for(int c = 0; c < 4; c++) {
				// The block at (2, 3, 4) has its centre at (2.5, 3.5, 4.5); each face corner lies
				// 0.5 from it along the normal.
				Vector3f p = corner(v, c).sub(2.5f, 3.5f, 4.5f);
				assertEquals(0.5f, p.dot(normal), 1e-6, "face " + face);
			}
			// Side faces start at the bottom edge, as FaceUV.toUVs does, so textures stand upright.
			if(normal.y == 0) {
				// Corners 0 and 1 are at y 3 (bottom) and corners 2 and 3 at y 4 (top).
				assertEquals(3, v[1]);
				assertEquals(3, v[4]);
				assertEquals(4, v[7]);
				assertEquals(4, v[10]);
			}
		}
	}

	private static Vector3f corner(float[] vertices, int index) {
		return new Vector3f(vertices[index * 3], vertices[index * 3 + 1], vertices[index * 3 + 2]);
	}

	@Test
	void biomeNoiseReachesEveryBiome() {
		BiomeFactory biomes = new BiomeFactory(42L, 0.005);
		Set<BiomeType> seen = EnumSet.noneOf(BiomeType.class);
		// Steps of 97 from -20000 to 20000 give 413 values per axis, 170,569 samples in all.
		for(int x = -20000; x <= 20000; x += 97) {
			for(int z = -20000; z <= 20000; z += 97) seen.add(biomes.getBiomeAt(x, z));
		}
		// Passes only if every BiomeType was returned at least once.
		assertEquals(EnumSet.allOf(BiomeType.class), seen);
	}
}
