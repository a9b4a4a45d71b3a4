/*
 * Holds one column of blocks and turns it into CPU-side mesh arrays (positions, texture
 * coordinates, indices), emitting only faces whose neighbour, possibly in another chunk reached
 * through World, does not hide them. Edits through setBlock mark subchunks dirty;
 * updateMeshIfDirty rebuilds dirty subchunks into their own lists, then
 * mergeSubChunksToCachedArrays concatenates them into the cached arrays and records a hash.
 * getOrBuildModel uploads those arrays through a ModelBuilder only when that hash differs from the
 * one the current model was built from. buildMeshData is a separate one-shot path that meshes
 * everything into a MeshBuildResult without touching the cached state. Block edits, dirty marking
 * and mesh rebuilds synchronize on the chunk itself.
 */
package net.valratix.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;

/**
 * Chunk<br>
 * - Subchunking in X/Z for dirty tracking<br>
 * - Per-subchunk vertex/index buffers in CPU memory, concatenated into cached arrays<br>
 * - Subchunk lists are cleared and reused on rebuild
 */
public class Chunk {

	/**
	 * Indexed [x][y][z] in chunk-local coordinates; slots start null, and meshing treats null like
	 * air.
	 */
	private final Block[][][] blocks = new Block[World.CHUNK_SIZE_X][World.CHUNK_SIZE_Y][World.CHUNK_SIZE_Z];
	/**
	 * One flag per subchunk so that only one build is scheduled for it at a time; set by
	 * tryScheduleSubBuild and cleared after a rebuild or by clearSubBuildScheduled.
	 */
	private final AtomicBoolean[][] subBuildScheduled;
	
	/**
	 * Merged mesh for the whole chunk, replaced wholesale by mergeSubChunksToCachedArrays; empty
	 * arrays mean nothing has been merged yet or no face is visible.
	 */
	public volatile float[] cachedVertices = new float[0];
	public volatile float[] cachedUvs = new float[0];
	public volatile int[] cachedIndices = new int[0];
	
	/**
	 * Makes the next updateMeshIfDirty mark every subchunk dirty; that call clears it at its end.
	 */
	private volatile boolean fullDirty = true; // full rebuild / first generation

	/**
	 * Set by markBorderDirty; they let updateMeshIfDirty pass its early exit and are cleared at
	 * its end.
	 */
	private volatile boolean dirtyNorth = false;
	private volatile boolean dirtySouth = false;
	private volatile boolean dirtyEast = false;
	private volatile boolean dirtyWest = false;

	// Subchunk dims (divide chunk into columns in X/Z)
	private static final int SUB_DIV_X = 1; // number of subchunks along X
	private static final int SUB_DIV_Z = 1; // number of subchunks along Z
	/**
	 * Per-subchunk width, computed by ceiling division so every column falls into some subchunk.
	 */
	private final int SUB_SIZE_X;
	private final int SUB_SIZE_Z;
	
	public volatile long lastAppliedBuildId = -1L; 
	
	private volatile boolean renderable = false;
	private Model cachedModel = null;
	
	/**
	 * True once a model exists and the merged vertex array is non-empty.
	 */
	public boolean isRenderable() {
	    return cachedModel != null && cachedVertices.length > 0;
	}

	public void setRenderable(boolean r) {
	    this.renderable = r;
	}
	public Model getCachedModel() { return cachedModel; }
	
	/**
	 * Hash of the current cached arrays, set by each merge.
	 */
	public int lastMeshHash = 0;
	/**
	 * Hash of the arrays the cached model was built from; compared with lastMeshHash to decide
	 * whether the model must be rebuilt.
	 */
	public int lastBuiltHash = 0; 
	public final AtomicBoolean meshBuilding = new AtomicBoolean(false);

	// container for subchunk CPU data
	private static class SubChunk {
		/**
		 * Column this subchunk covers, in chunk-local X/Z; Y always spans the full chunk height.
		 */
		public final int startX, startZ, sizeX, sizeZ;
		/**
		 * Three floats per vertex, which is how the merge derives vertex counts.
		 */
		public final List<Float> vertices = new ArrayList<>();
		public final List<Float> uvs = new ArrayList<>();
		/**
		 * Local to this subchunk, starting from vertex 0; the merge shifts them.
		 */
		public final List<Integer> indices = new ArrayList<>();
		public boolean dirty = true; // start dirty to force first generate
		public int indexCount = 0; // index count of the last rebuild

		public SubChunk(int startX, int startZ, int sizeX, int sizeZ) {
			this.startX = startX; this.startZ = startZ; this.sizeX = sizeX; this.sizeZ = sizeZ;
		}

		public void clearCpuBuffers() {
			vertices.clear(); uvs.clear(); indices.clear(); indexCount = 0;
		}
	}

	private final SubChunk[][] subChunks;

	public Chunk() {
		// compute sub sizes (handle non-divisible sizes)
		SUB_SIZE_X = (World.CHUNK_SIZE_X + SUB_DIV_X - 1) / SUB_DIV_X;
		SUB_SIZE_Z = (World.CHUNK_SIZE_Z + SUB_DIV_Z - 1) / SUB_DIV_Z;
		subChunks = new SubChunk[SUB_DIV_X][SUB_DIV_Z];
		subBuildScheduled = new AtomicBoolean[SUB_DIV_X][SUB_DIV_Z];

		for (int sx = 0; sx < SUB_DIV_X; sx++) {
			for (int sz = 0; sz < SUB_DIV_Z; sz++) {
				int startX = sx * SUB_SIZE_X;
				int startZ = sz * SUB_SIZE_Z;
				// Clamp so a shorter last subchunk never runs past the chunk edge, e.g. 16-12 = 4
				// in the example above.
				int sizeX = Math.min(SUB_SIZE_X, World.CHUNK_SIZE_X - startX);
				int sizeZ = Math.min(SUB_SIZE_Z, World.CHUNK_SIZE_Z - startZ);
				subChunks[sx][sz] = new SubChunk(startX, startZ, sizeX, sizeZ);
				subBuildScheduled[sx][sz] = new AtomicBoolean(false);
			}
		}
		fullDirty = true;
	}
	public synchronized void setCachedModel(Model m) { this.cachedModel = m; }

	// ---------- Public API ----------

	public synchronized boolean hasDirtySubchunks() {
	    // A pending full rebuild counts as dirty even before it has been pushed down to the
	    // subchunk flags.
	    if (fullDirty) return true;
	    for (int sx = 0; sx < SUB_DIV_X; sx++)
	        for (int sz = 0; sz < SUB_DIV_Z; sz++)
	            if (subChunks[sx][sz].dirty) return true;
	    return false;
	}



	// builds CPU-side mesh arrays for the whole chunk without touching GL
	public MeshBuildResult buildMeshData(World world, int chunkX, int chunkZ) {
	    // Holds the chunk lock for the whole pass so block edits cannot interleave with meshing
	    // this chunk's blocks.
	    synchronized (this) {
	        // build cpu arrays for ALL subchunks (not only dirty ones)
	        List<Float> vertices = new ArrayList<>();
	        List<Float> uvs = new ArrayList<>();
	        List<Integer> indices = new ArrayList<>();
	        int vertexCountSoFar = 0;

	        for (int sx = 0; sx < SUB_DIV_X; sx++) {
	            for (int sz = 0; sz < SUB_DIV_Z; sz++) {
	                int startX = subChunks[sx][sz].startX;
	                int startZ = subChunks[sx][sz].startZ;
	                int endX = startX + subChunks[sx][sz].sizeX;
	                int endZ = startZ + subChunks[sx][sz].sizeZ;

	                // iterate all blocks of subchunk (same logic as rebuildSubChunk but adds to lists)
	                for (int x = startX; x < endX; x++) {
	                    for (int y = 0; y < World.CHUNK_SIZE_Y; y++) {
	                        for (int z = startZ; z < endZ; z++) {
	                            Block block = getBlockSafe(x, y, z);
	                            // Air and empty slots emit no faces.
	                            if (block == null || block.getType().isAir()) continue;
	                            BlockType type = block.getType();

	                            for (int face = 0; face < 6; face++) {
	                                int nx = x + World.FACE_NORMALS[face][0];
	                                int ny = y + World.FACE_NORMALS[face][1];
	                                int nz = z + World.FACE_NORMALS[face][2];
	                                // Neighbour coordinates may fall outside this chunk;
	                                // isFaceExposed resolves them through the world.
	                                boolean exposed = isFaceExposed(nx, ny, nz, chunkX, chunkZ, world, block);
	                                if (!exposed) continue;
	                                
	                                float[] faceVerts = CubeMesh.getFaceVertices(face, x, y, z);
	                                float[] faceUvs = type.getFaceUV(face).toUVs(World.ATLAS_SIZE);

	                                // The running vertex count, which grows by 4 per emitted face,
	                                // is passed in as the base for this face's indices.
	                                int[] faceInds = CubeMesh.getFaceIndices(vertexCountSoFar);

	                                for (float v : faceVerts) vertices.add(v);
	                                for (float uv : faceUvs) uvs.add(uv);
	                                for (int ind : faceInds) indices.add(ind);

	                                vertexCountSoFar += 4;
	                            }
	                        }
	                    }
	                }
	            }
	        }

	        float[] vertArr = toFloatArray(vertices);
	        float[] uvArr = toFloatArray(uvs);
	        int[] idxArr = toIntArray(indices);

	        int hash = computeMeshHash(vertArr, uvArr, idxArr);
	        // Packs chunkX into the high 32 bits and chunkZ into the low 32; the mask stops a
	        // negative chunkZ from sign-extending over X, e.g. (1, -1) gives 0x00000001FFFFFFFF.
	        long key = (((long) chunkX) << 32) | (chunkZ & 0xffffffffL);
	        return new MeshBuildResult(key, chunkX, chunkZ, vertArr, uvArr, idxArr, hash);
	    }
	}


	// rebuilds dirty subchunks (at most maxSubChunksPerFrame if > 0) and merges them into the cached arrays
	public synchronized void updateMeshIfDirty(World world, int chunkX, int chunkZ, int maxSubChunksPerFrame) {
	    // Chunk-level flags are checked first; the subchunk flags are scanned only when none of
	    // them is set.
	    boolean anyDirty = fullDirty || dirtyNorth || dirtySouth || dirtyEast || dirtyWest;
	    if (!anyDirty) {
	        for (int sx = 0; sx < SUB_DIV_X && !anyDirty; sx++)
	            for (int sz = 0; sz < SUB_DIV_Z && !anyDirty; sz++)
	                if (subChunks[sx][sz].dirty) anyDirty = true;
	    }
	    if (!anyDirty) return;

	    // Pushes a full rebuild down to every subchunk, so clearing fullDirty at the end loses no
	    // work even if the per-call limit stops the loop early.
	    if (fullDirty) {
	        for (int sx = 0; sx < SUB_DIV_X; sx++)
	            for (int sz = 0; sz < SUB_DIV_Z; sz++)
	                subChunks[sx][sz].dirty = true;
	    }

	    int rebuilt = 0;
	    boolean anyRebuilt = false;
	    for (int sx = 0; sx < SUB_DIV_X; sx++) {
	    	for (int sz = 0; sz < SUB_DIV_Z; sz++) {
	    		SubChunk sc = subChunks[sx][sz];
	    		if (!sc.dirty) continue;
	    		rebuildSubChunk(world, chunkX, chunkZ, sx, sz, sc);
	    		sc.dirty = false;
	    		anyRebuilt = true;
	    		rebuilt++;
	    		// Clearing the scheduling flag after the rebuild lets a new build for this
	    		// subchunk be scheduled.
	    		try { subBuildScheduled[sx][sz].set(false); } catch (Exception ignored) {}
	    		// A positive limit caps rebuilds per call, and the outer check repeats it to leave
	    		// both loops; subchunks still dirty are handled by a later call. Zero or a
	    		// negative value means no limit.
	    		if (maxSubChunksPerFrame > 0 && rebuilt >= maxSubChunksPerFrame) break;
	    	}
	        if (maxSubChunksPerFrame > 0 && rebuilt >= maxSubChunksPerFrame) break;
	    }
	    
	    if (anyRebuilt) {
	        // Re-merges every subchunk, not just the rebuilt ones, because the cached arrays are
	        // one concatenation.
	        mergeSubChunksToCachedArrays();

	        // A changed hash means the uploaded model no longer matches the arrays, so the chunk
	        // is flagged not renderable until getOrBuildModel rebuilds it.
	        if (lastBuiltHash != lastMeshHash) {
	            this.renderable = false;
	        }
	    }
	    fullDirty = false;
	    dirtyNorth = dirtySouth = dirtyEast = dirtyWest = false;
	}


	/**
	 * A limit of 0 rebuilds every dirty subchunk in one call.
	 */
	public synchronized void updateMeshIfDirty(World world, int chunkX, int chunkZ) {
		updateMeshIfDirty(world, chunkX, chunkZ, 0);
	}
	
	// returns a Model for the cached arrays, rebuilding it when the mesh hash changed
	public synchronized Model getOrBuildModel(ModelBuilder builder) {
	    // No geometry gives no model, and any earlier model is neither returned nor released here.
	    if (cachedVertices == null || cachedVertices.length == 0) return null;

	    if (cachedModel != null && lastBuiltHash == lastMeshHash) {
	        return cachedModel;
	    }

	    Model newModel = builder.loadModel(cachedVertices, cachedUvs, cachedIndices);
	    // If loading fails the previous model is kept and lastBuiltHash stays unchanged, so the
	    // next call tries again.
	    if (newModel == null) return cachedModel;

	    // The old model is unregistered and released only after the new one exists; exceptions are
	    // swallowed so the swap still completes.
	    if (cachedModel != null) {
	        try {
				builder.unregisterModel(cachedModel);
			} catch (Exception ignored) {
			}
	        try {
				cachedModel.cleanup();
			} catch (Exception ignored) {
			}
	    }

	    cachedModel = newModel;
	    lastBuiltHash = lastMeshHash;
	    this.renderable = true;
	    return cachedModel;
	}


	// ---------- Internal subchunk rebuild ----------
	private void rebuildSubChunk(World world, int chunkX, int chunkZ, int sbx, int sbz, SubChunk sc) {

		// Reuses the subchunk's lists, discarding everything from the previous rebuild first.
		sc.clearCpuBuffers();

		// Local to this subchunk; the merge adds the offset of earlier subchunks.
		int vertexCountSoFar = 0; // current vertex offset for indices
		int startX = sc.startX;
		int startZ = sc.startZ;

		for (int x = startX; x < startX + sc.sizeX; x++) {
		    for (int y = 0; y < World.CHUNK_SIZE_Y; y++) {
		        for (int z = startZ; z < startZ + sc.sizeZ; z++) {

		            Block block = getBlockSafe(x, y, z);
		            if (block == null || block.getType().isAir())
		                continue;

		            BlockType type = block.getType();

		            for (int face = 0; face < 6; face++) {

		                int nx = x + World.FACE_NORMALS[face][0];
		                int ny = y + World.FACE_NORMALS[face][1];
		                int nz = z + World.FACE_NORMALS[face][2];

		                boolean exposed = isFaceExposed(nx, ny, nz, chunkX, chunkZ, world, block);
		                
		                if (!exposed) continue;

		                float[] faceVerts = CubeMesh.getFaceVertices(face, x, y, z);
		                float[] faceUvs = type.getFaceUV(face).toUVs(World.ATLAS_SIZE);
		                int[] faceInds = CubeMesh.getFaceIndices(vertexCountSoFar);

		                for (float v : faceVerts) sc.vertices.add(v);
		                for (float uv : faceUvs) sc.uvs.add(uv);
		                for (int ind : faceInds) sc.indices.add(ind);

		                vertexCountSoFar += 4;
		            }
		        }
		    }
		}


		sc.indexCount = sc.indices.size();
	}

	/**
	 * Concatenates subchunks in sx-then-sz order and shifts each one's local indices by the
	 * vertices of all earlier subchunks; e.g. if the first holds 24 floats (8 vertices), index 0
	 * of the second becomes 8.
	 */
	private void mergeSubChunksToCachedArrays() {
	    List<Float> vertices = new ArrayList<>();
	    List<Float> uvs = new ArrayList<>();
	    List<Integer> indices = new ArrayList<>();

	    int vertexCountSoFar = 0;

	    for (int sx = 0; sx < SUB_DIV_X; sx++) {
	        for (int sz = 0; sz < SUB_DIV_Z; sz++) {

	            SubChunk sc = subChunks[sx][sz];

	            vertices.addAll(sc.vertices);
	            uvs.addAll(sc.uvs);

	            for (int ind : sc.indices)
	                indices.add(ind + vertexCountSoFar);

	            // Vertex count derived from the float count at three floats per vertex.
	            vertexCountSoFar += sc.vertices.size() / 3;
	        }
	    }

	    float[] newVertices = toFloatArray(vertices);
	    float[] newUvs = toFloatArray(uvs);
	    int[] newIndices = toIntArray(indices);

	    // ---- compute hash ----
	    int newHash = computeMeshHash(newVertices, newUvs, newIndices);

	    // ---- commit everything together ----
	    cachedVertices = newVertices;
	    cachedUvs = newUvs;
	    cachedIndices = newIndices;
	    // Set after the arrays so the hash describes them; getOrBuildModel and updateMeshIfDirty
	    // compare it with lastBuiltHash.
	    lastMeshHash = newHash;
	}
	
	/**
	 * Combines the three Arrays.hashCode values with the usual 31 multiplier; identical contents
	 * always give the same value, so an unchanged mesh does not trigger a model rebuild.
	 */
	private int computeMeshHash(float[] vertices, float[] uvs, int[] indices) {
	    int h1 = Arrays.hashCode(vertices);
	    int h2 = Arrays.hashCode(uvs);
	    int h3 = Arrays.hashCode(indices);

	    return (31 * (31 * h1 + h2) + h3);
	}

	private boolean isFaceExposed(int localX, int y, int localZ, int chunkX, int chunkZ, World world, Block block) {
	    // Faces above the top or below the bottom of the column are always drawn.
	    if (y < 0 || y >= World.CHUNK_SIZE_Y) return true;

	    // Converts to world column coordinates so one path serves this chunk and its neighbours:
	    // localX -1 in chunk 2 gives 2*S-1, floorDiv yields chunk 1 and floorMod yields S-1, where
	    // S is the chunk width.
	    int globalX = chunkX * World.CHUNK_SIZE_X + localX;
	    int globalZ = chunkZ * World.CHUNK_SIZE_Z + localZ;

	    int neighborChunkX = Math.floorDiv(globalX, World.CHUNK_SIZE_X);
	    int neighborChunkZ = Math.floorDiv(globalZ, World.CHUNK_SIZE_Z);

	    Chunk neighbor = world.getChunk(neighborChunkX, neighborChunkZ);
	    // A neighbour chunk that is not loaded hides the face.
	    if (neighbor == null) return false;

	    int lx = Math.floorMod(globalX, World.CHUNK_SIZE_X);
	    int lz = Math.floorMod(globalZ, World.CHUNK_SIZE_Z);

	    Block neighborBlock = neighbor.getBlockSafe(lx, y, lz);
	    // Empty or air neighbours always expose the face.
	    if (neighborBlock == null || neighborBlock.getType().isAir()) return true;
		// Non-solid blocks such as GLASS hide a face only against a block with the same id, so a
		// glass wall has no inner faces but still shows its faces against stone.
		if (block.getType().isNotSolid()) {
			return neighborBlock.getType().getId() != block.getType().getId();
		}
		// Solid blocks hide a face only against another solid block, so a stone face next to glass
		// is still drawn.
		return !neighborBlock.getType().isBlockSolid();
	}


	// ---------- Block accessors and dirty API ----------
	public Block getBlock(int x, int y, int z) {
		// No bounds check; out-of-range coordinates throw.
		return blocks[x][y][z];
	}

	/**
	 * Returns null outside the chunk, which meshing treats the same as air.
	 */
	public Block getBlockSafe(int x, int y, int z) {
		if (x < 0 || x >= World.CHUNK_SIZE_X) return null;
		if (y < 0 || y >= World.CHUNK_SIZE_Y) return null;
		if (z < 0 || z >= World.CHUNK_SIZE_Z) return null;
		return blocks[x][y][z];
	}

	public synchronized void setBlock(int x, int y, int z, Block block) {
		// Heights outside the column are ignored, but x and z must already be in range or the
		// array write throws.
		if (y < 0 || y >= World.CHUNK_SIZE_Y) return;
		blocks[x][y][z] = block;
		// Marks the owning subchunk and, for a block on a subchunk edge, the adjacent subchunk
		// whose facing faces may change; with a width of 6, x = 6 lies in subchunk 1 and also
		// dirties subchunk 0. With one subchunk per axis the edge checks never fire.
		int sbx = x / SUB_SIZE_X;
		int sbz = z / SUB_SIZE_Z;
		markSubChunkDirtyIndex(sbx, sbz);
		if ((x % SUB_SIZE_X) == 0 && sbx > 0) markSubChunkDirtyIndex(sbx - 1, sbz);
		if (((x % SUB_SIZE_X) == (SUB_SIZE_X - 1)) && sbx < SUB_DIV_X - 1) markSubChunkDirtyIndex(sbx + 1, sbz);
		if ((z % SUB_SIZE_Z) == 0 && sbz > 0) markSubChunkDirtyIndex(sbx, sbz - 1);
		if (((z % SUB_SIZE_Z) == (SUB_SIZE_Z - 1)) && sbz < SUB_DIV_Z - 1) markSubChunkDirtyIndex(sbx, sbz + 1);
	}

	public synchronized void markBorderDirty(int dx, int dz) {
		// Only the sign of each offset matters: positive dx sets east, negative west, positive dz
		// south, negative dz north.
		if (dx > 0) dirtyEast = true;
		if (dx < 0) dirtyWest = true;
		if (dz > 0) dirtySouth = true;
		if (dz < 0) dirtyNorth = true;
	}

	/**
	 * Takes effect at the next updateMeshIfDirty, which then rebuilds every subchunk.
	 */
	public synchronized void markDirty() { fullDirty = true; }

	// expose subchunk size for other systems (world) to mark affected subchunks
	public int getSubSizeX() { return SUB_SIZE_X; }
	public int getSubSizeZ() { return SUB_SIZE_Z; }
	/**
	 * Indices outside the subchunk grid are silently ignored.
	 */
	public synchronized void markSubChunkDirtyIndex(int sbx, int sbz) {
		if (sbx >= 0 && sbx < SUB_DIV_X && sbz >= 0 && sbz < SUB_DIV_Z) subChunks[sbx][sbz].dirty = true;
	}

	// ---------- Helpers ----------
	public float[] getVerticesArray() { return cachedVertices; }
	public float[] getUvsArray() { return cachedUvs; }
	public int[] getIndicesArray() { return cachedIndices; }

	/**
	 * Unboxes element by element into a new array of the same length; an empty list gives an empty
	 * array.
	 */
	private float[] toFloatArray(List<Float> list) {
		float[] arr = new float[list.size()];
		for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
		return arr;
	}
	private int[] toIntArray(List<Integer> list) {
		int[] arr = new int[list.size()];
		for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
		return arr;
	}
	
	// Versuche, atomar für (sbx,sbz) einzuplanen.
	// return true if we scheduled (we changed false->true)
	public boolean tryScheduleSubBuild(int sbx, int sbz) {
	    // Out-of-range indices are never scheduled.
	    if (sbx < 0 || sbx >= SUB_DIV_X || sbz < 0 || sbz >= SUB_DIV_Z) return false;
	    // compareAndSet makes scheduling exclusive: among concurrent callers only one gets true,
	    // and later calls get false until the flag is cleared.
	    return subBuildScheduled[sbx][sbz].compareAndSet(false, true);
	}

	// Clear the scheduled flag for (sbx,sbz)
	public void clearSubBuildScheduled(int sbx, int sbz) {
	    // Out-of-range indices are ignored, matching tryScheduleSubBuild.
	    if (sbx < 0 || sbx >= SUB_DIV_X || sbz < 0 || sbz >= SUB_DIV_Z) return;
	    subBuildScheduled[sbx][sbz].set(false);
	}

	// check if any scheduled flags are set
	public boolean hasSubBuildScheduled() {
	    // Reads the atomic flags without the chunk lock, so the answer can change right after it
	    // returns.
	    for (int sx = 0; sx < SUB_DIV_X; sx++)
	        for (int sz = 0; sz < SUB_DIV_Z; sz++)
	            if (subBuildScheduled[sx][sz].get()) return true;
	    return false;
	}

}
