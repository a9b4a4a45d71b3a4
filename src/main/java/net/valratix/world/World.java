package net.valratix.world;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.core.rendering.Frustum;
import net.valratix.core.rendering.FrustumCullingManager;
import net.valratix.world.worldgen.BiomeFactory.BiomeType;
import net.valratix.world.worldgen.TerrainFactory;

import org.joml.Vector3f;

/**
 * Owns loaded chunks keyed by packed (cx, cz), generates them on chunkExecutor, meshes them on
 * meshExecutor, and applies finished meshes on the calling render thread.
 */
public class World {
    // Chunk dimensions
    public static final int CHUNK_SIZE_X = 16;
    public static final int CHUNK_SIZE_Y = 256;
    public static final int CHUNK_SIZE_Z = 16;
    public static final int ATLAS_SIZE = 4; // Tiles par côté
    private ChunkRenderer chunkRenderer = new ChunkRenderer();
    private TerrainFactory terrainBuilder = new TerrainFactory(this, new Random().nextLong(), 64, 8, 70, 0.01, 1);

    // Rendering parameters
    private int renderDistance = 16;
    private int playerChunkX, playerChunkZ;

    // Optimized data structures
    private final ConcurrentHashMap<Long, Chunk> chunks = new ConcurrentHashMap<>();
    // Model builder used to register and create models in the engine
    private final ModelBuilder modelBuilder;
    // Executors for chunk generation and mesh building
    private final ExecutorService chunkExecutor;
    private final ThreadPoolExecutor meshExecutor;
    private Queue<long[]> chunkLoadQueue = new ArrayDeque<>();
    // Ready mesh results uploaded on the main thread
    private final ConcurrentLinkedQueue<MeshBuildResult> readyMeshResults = new ConcurrentLinkedQueue<>();
    // Ready generated chunks (result of TerrainFactory) ready to be inserted and meshed
    private final Queue<GeneratedChunk> readyChunks = new ConcurrentLinkedQueue<>();
    private FrustumCullingManager frustumCullingManager;

    // sequence for build ids to avoid stale results
    private final AtomicLong nextBuildId = new AtomicLong(0);
    // High/Low priority queues for mesh results
    private final ConcurrentLinkedQueue<MeshBuildResult> readyMeshResultsHighPrio = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<MeshBuildResult> readyMeshResultsLowPrio = new ConcurrentLinkedQueue<>();

    public World(ModelBuilder modelBuilder) {
        this.modelBuilder = modelBuilder;
        int cores = Runtime.getRuntime().availableProcessors();
        // One core is left for the main thread; a single-core machine still gets one worker.
        this.chunkExecutor = Executors.newFixedThreadPool(Math.max(1, cores - 1));
        // Use ThreadPool executor for meshing to accept tasks from background threads
        this.meshExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Math.max(1, cores - 1));
    }

    public void addChunk(int cx, int cz, Chunk chunk) {
        long key = chunkKey(cx, cz);
        // The old chunk's model is released before replacement so its GPU resources do not outlive
        // the map entry.
        Chunk oldChunk = chunks.get(key);

        if (oldChunk != null && oldChunk.getCachedModel() != null) {
            chunkRenderer.cleanupModel(oldChunk.getCachedModel());
            modelBuilder.unregisterModel(oldChunk.getCachedModel());
        }

        chunks.put(key, chunk);
        // mark dirty and schedule a background mesh build for this chunk and neighbors
        chunk.markDirty();

        // Schedule async mesh build for this chunk
        scheduleMeshBuild(cx, cz, false);

        // Schedule rebuilds for neighbors so their borders update (their neighbors may now be present)
        Chunk neighbor;
        // Only the four edge neighbours are marked dirty, since their border faces depend on this
        // chunk; diagonals are not touched.
        neighbor = getChunk(cx + 1, cz);
        if (neighbor != null) neighbor.markDirty();
        neighbor = getChunk(cx - 1, cz);
        if (neighbor != null) neighbor.markDirty();
        neighbor = getChunk(cx, cz + 1);
        if (neighbor != null) neighbor.markDirty();
        neighbor = getChunk(cx, cz - 1);
        if (neighbor != null) neighbor.markDirty();
    }

    public int getLoadedChunkCount() {
        synchronized (chunks) {
            return chunks.size();
        }
    }

    /**
     * Returns a snapshot of the keys of currently loaded chunks.
     * This is thread-safe and returns a copy of the key set.
     */
    public Set<Long> getLoadedChunkKeys() {
        synchronized (chunks) {
            return new HashSet<>(chunks.keySet());
        }
    }

    /**
     * Builds on a background thread. The chunk's per-subchunk flag admits one pending build per
     * subchunk; duplicates return early.
     */
    public void scheduleSubMeshBuild(int chunkX, int chunkZ, int subX, int subZ, boolean highPriority) {
        Chunk chunk = getChunk(chunkX, chunkZ);
        if (chunk == null) return;
        // if this subchunk is already scheduled, skip
        if (!chunk.tryScheduleSubBuild(subX, subZ)) return;

        long id = nextBuildId.getAndIncrement();
        // The lambda holds the chunk reference, so a chunk removed meanwhile still builds, and
        // applyMeshResult drops the result when the key is gone.
        meshExecutor.submit(() -> {
            try {
                chunk.updateMeshIfDirty(this, chunkX, chunkZ, 1);
                MeshBuildResult result = new MeshBuildResult(chunkKey(chunkX, chunkZ), chunkX, chunkZ, chunk.getVerticesArray(), chunk.getUvsArray(), chunk.getIndicesArray(), chunk.lastMeshHash);
                result.buildId = id;
                result.fullBuild = false;
                if (highPriority) readyMeshResultsHighPrio.add(result); else readyMeshResultsLowPrio.add(result);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so a failed build does not leave the subchunk unschedulable
                // for good.
                chunk.clearSubBuildScheduled(subX, subZ);
            }
        });
    }

    public void removeChunk(int cx, int cz) {
        long key = chunkKey(cx, cz);
        // As in addChunk, the model is cleaned and also unregistered so the engine can reuse its
        // id.
        Chunk chunk = chunks.remove(key);
            if (chunk != null && chunk.getCachedModel() != null) {
            Model m = chunk.getCachedModel();
            if (m != null) {
                m.cleanup();
                // unregister to let engine free the id
                modelBuilder.unregisterModel(m);
            }
            chunk.setCachedModel(null);
        }

        // Mark neighbors for rebuild so they can rebuild without this chunk
        Chunk neighbor;
        neighbor = getChunk(cx + 1, cz);
        if (neighbor != null) neighbor.markDirty();
        neighbor = getChunk(cx - 1, cz);
        if (neighbor != null) neighbor.markDirty();
        neighbor = getChunk(cx, cz + 1);
        if (neighbor != null) neighbor.markDirty();
        neighbor = getChunk(cx, cz - 1);
        if (neighbor != null) neighbor.markDirty();
    }

    public Chunk getChunk(int cx, int cz) {
        return chunks.get(chunkKey(cx, cz));
    }

    public Block getBlockAt(int wx, int wy, int wz) {
        // Out-of-height reads give air, but an unloaded chunk gives null; callers must handle
        // both.
        if (wy < 0 || wy >= CHUNK_SIZE_Y) return new Block(BlockType.AIR);

        // floorDiv and floorMod keep negative coordinates correct: wx = -1 gives chunk -1, local
        // 15, where / and % would give 0 and -1.
        int cx = Math.floorDiv(wx, CHUNK_SIZE_X);
        int cz = Math.floorDiv(wz, CHUNK_SIZE_Z);
        int lx = Math.floorMod(wx, CHUNK_SIZE_X);
        int lz = Math.floorMod(wz, CHUNK_SIZE_Z);

        Chunk chunk = getChunk(cx, cz);
        if (chunk == null) return null;

        return chunk.getBlock(lx, wy, lz);
    }

    public void setBlockAt(int wx, int wy, int wz, Block block) {
        if (wy < 0 || wy >= CHUNK_SIZE_Y) return;

        int cx = Math.floorDiv(wx, CHUNK_SIZE_X);
        int cz = Math.floorDiv(wz, CHUNK_SIZE_Z);
        int lx = Math.floorMod(wx, CHUNK_SIZE_X);
        int lz = Math.floorMod(wz, CHUNK_SIZE_Z);

        Chunk chunk = getChunk(cx, cz);
        if (chunk == null) return;

        chunk.setBlock(lx, wy, lz, block);

        // schedule subchunk rebuild for this immediate subchunk (high priority)
        int subX = lx / chunk.getSubSizeX();
        int subZ = lz / chunk.getSubSizeZ();
        scheduleSubMeshBuild(cx, cz, subX, subZ, true);

        // schedule neighboring subchunks when we edit a border
        if (lx == 0) {
            Chunk west = getChunk(cx - 1, cz);
            if (west != null) {
                int sbx = (CHUNK_SIZE_X - 1) / west.getSubSizeX();
                int sbz = lz / west.getSubSizeZ();
                west.markSubChunkDirtyIndex(sbx, sbz);
                scheduleSubMeshBuild(cx - 1, cz, sbx, sbz, true);
            }
        }
        if (lx == CHUNK_SIZE_X - 1) {
            Chunk east = getChunk(cx + 1, cz);
            if (east != null) {
                int sbx = 0 / east.getSubSizeX();
                int sbz = lz / east.getSubSizeZ();
                east.markSubChunkDirtyIndex(sbx, sbz);
                scheduleSubMeshBuild(cx + 1, cz, sbx, sbz, true);
            }
        }
        // The z checks use else-if, which is valid only because lz cannot be both 0 and
        // CHUNK_SIZE_Z - 1 while CHUNK_SIZE_Z is above 1.
        if (lz == 0) {
            Chunk north = getChunk(cx, cz - 1);
            if (north != null) {
                int sbx = lx / north.getSubSizeX();
                int sbz = (CHUNK_SIZE_Z - 1) / north.getSubSizeZ();
                north.markSubChunkDirtyIndex(sbx, sbz);
                scheduleSubMeshBuild(cx, cz - 1, sbx, sbz, true);
            }
        } else if (lz == CHUNK_SIZE_Z - 1) {
            Chunk south = getChunk(cx, cz + 1);
            if (south != null) {
                int sbx = lx / south.getSubSizeX();
                int sbz = 0 / south.getSubSizeZ();
                south.markSubChunkDirtyIndex(sbx, sbz);
                scheduleSubMeshBuild(cx, cz + 1, sbx, sbz, true);
            }
        }
    }

    /**
     * Schedule building of a chunk's mesh in a background thread. Only one build per chunk is scheduled.
     */
    public void scheduleMeshBuild(int chunkX, int chunkZ, boolean highPriority) {
        Chunk chunk = getChunk(chunkX, chunkZ);
        if (chunk == null) return;
        // If subchunks have already been scheduled, avoid scheduling a full build
        if (chunk.hasSubBuildScheduled()) return;
        // Quick check to avoid scheduling another build for the same chunk
        if (!chunk.meshBuilding.compareAndSet(false, true)) return;

        long id = nextBuildId.getAndIncrement();
        meshExecutor.submit(() -> {
            try {
                // Rebuilds through the dirty flags, as sub builds do, so a built chunk is not
                // scheduled again until a block or neighbour changes.
                chunk.updateMeshIfDirty(this, chunkX, chunkZ);
                MeshBuildResult result = new MeshBuildResult(chunkKey(chunkX, chunkZ), chunkX, chunkZ, chunk.getVerticesArray(), chunk.getUvsArray(), chunk.getIndicesArray(), chunk.lastMeshHash);
                result.buildId = id;
                result.fullBuild = true;
                if (highPriority) readyMeshResultsHighPrio.add(result);
                else readyMeshResultsLowPrio.add(result);
            } catch (Exception e) {
                chunk.meshBuilding.set(false);
                e.printStackTrace();
            }
            // Note: do not reset meshBuilding here for full-chunk builds; it will be cleared
            // when the results are applied in processMeshResults(). This prevents scheduling
            // subchunk builds while a full build is still pending and prevents duplicating work.
        });
    }

    /**
     * Process results prepared by background threads. Applies them on main thread (GL operations).
     */
    private void processMeshResults(int maxUploads) {
        // Process high priority results first (allow more uploads)
        int uploads = 0;
        MeshBuildResult result;
        // High priority results get four times the budget, so with maxUploads 2 up to 8 edits
        // apply, then low priority only while the shared count is below 2.
        while (uploads < maxUploads * 4 && (result = readyMeshResultsHighPrio.poll()) != null) {
            applyMeshResult(result);
            uploads++;
        }

        // Then low priority
        while (uploads < maxUploads && (result = readyMeshResultsLowPrio.poll()) != null) {
            applyMeshResult(result);
            uploads++;
        }
    }

    private void applyMeshResult(MeshBuildResult result) {
        Chunk chunk = chunks.get(result.key);
        if (chunk == null) return;

        // Discard stale results if a newer build has already been applied
        long last = chunk.lastAppliedBuildId;
        // buildIds rise with scheduling order, so a result scheduled before the one applied is
        // dropped; equal ids still apply. A dropped full build still clears meshBuilding, or the
        // chunk could never schedule a full build again.
        if (result.buildId < last) {
            if (result.fullBuild) chunk.meshBuilding.set(false);
            return;
        }
        chunk.lastAppliedBuildId = result.buildId;

        // Apply CPU-side mesh
        chunk.cachedVertices = result.vertices;
        chunk.cachedUvs = result.uvs;
        chunk.cachedIndices = result.indices;
        chunk.lastMeshHash = result.meshHash;

        // Upload to GPU & register the model through the chunk
        try {
            chunk.getOrBuildModel(modelBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only full builds set meshBuilding, so only they clear it; a subchunk result leaves any
        // pending full build's flag alone.
        if (result.fullBuild) chunk.meshBuilding.set(false);
        // Mark chunk renderable now that model is available
        chunk.setRenderable(true);
    }

    /**
     * Collects instances of blocks near a given position within radius.
     */
    public List<BlockInWorld> getNearbyBlocks(float px, float py, float pz, float radius) {
        List<BlockInWorld> nearbyBlocks = new ArrayList<>();

        // Calculating range of chunks to inspect
        int minX = (int) Math.floor(px - radius);
        int maxX = (int) Math.floor(px + radius);
        int minY = (int) Math.floor(py - radius);
        int maxY = (int) Math.floor(py + radius);
        int minZ = (int) Math.floor(pz - radius);
        int maxZ = (int) Math.floor(pz + radius);

        int chunkMinX = Math.floorDiv(minX, CHUNK_SIZE_X);
        int chunkMaxX = Math.floorDiv(maxX, CHUNK_SIZE_X);
        int chunkMinZ = Math.floorDiv(minZ, CHUNK_SIZE_Z);
        int chunkMaxZ = Math.floorDiv(maxZ, CHUNK_SIZE_Z);

        // Parcourir les chunks concernés
        for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
            for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {
                Chunk chunk = getChunk(cx, cz);
                if (chunk == null) continue;

                // Calculer les limites locales dans ce chunk
                int startX = Math.max(0, minX - cx * CHUNK_SIZE_X);
                int endX = Math.min(CHUNK_SIZE_X - 1, maxX - cx * CHUNK_SIZE_X);
                int startZ = Math.max(0, minZ - cz * CHUNK_SIZE_Z);
                int endZ = Math.min(CHUNK_SIZE_Z - 1, maxZ - cz * CHUNK_SIZE_Z);

                for (int x = startX; x <= endX; x++) {
                    for (int y = Math.max(0, minY); y <= Math.min(CHUNK_SIZE_Y - 1, maxY); y++) {
                        for (int z = startZ; z <= endZ; z++) {
                            Block block = chunk.getBlockSafe(x, y, z);
                            if (block == null || block.getType().isAir()) continue;

                            // Calculer les coordonnées globales
                            int worldX = cx * CHUNK_SIZE_X + x;
                            int worldY = y;
                            int worldZ = cz * CHUNK_SIZE_Z + z;

                            // Vérifier la distance
                            double dx = (worldX + 0.5f) - px;
                            double dy = (worldY + 0.5f) - py;
                            double dz = (worldZ + 0.5f) - pz;
                            double distanceSq = dx * dx + dy * dy + dz * dz;

                            if (distanceSq <= radius * radius) {
                                nearbyBlocks.add(new BlockInWorld(block, worldX, worldY, worldZ));
                            }
                        }
                    }
                }
            }
        }

        return nearbyBlocks;
    }

    public Chunk generate(int chunkX, int chunkZ){
        Chunk result = new Chunk();
        terrainBuilder.buildingTerrain(result, chunkX, chunkZ);
        return result;
    }

    public void generateOnStart(int wx, int wz, Frustum frustum) {
        frustumCullingManager = new FrustumCullingManager(frustum);
        // floorDiv, as in getBlockAt: wx = -1 gives chunk -1.
        int cx = Math.floorDiv(wx, CHUNK_SIZE_X);
        int cz = Math.floorDiv(wz, CHUNK_SIZE_Z);
        // Generate the starting chunk synchronously and mark for async meshing
        Chunk c = generate(cx, cz);
        addChunk(cx, cz, c);
    }

    public boolean isNeighborChunkLoaded(int chunkX, int chunkZ, int dx, int dz){
        return getChunk(chunkX + dx, chunkZ + dz) != null;
    }

    public void updatePlayerPosition(float playerX, float playerZ) {
        // The float is floored before floorDiv, so playerX -0.5 lands in chunk -1.
        this.playerChunkX = Math.floorDiv((int)Math.floor(playerX), CHUNK_SIZE_X);
        this.playerChunkZ = Math.floorDiv((int)Math.floor(playerZ), CHUNK_SIZE_Z);
    }

    private long chunkKey(int cx, int cz) {
        // cx fills the high 32 bits and cz the low 32; the mask stops a negative cz from
        // sign-extending over cx. Decoding uses key >> 32 and (int) key.
        return ((long)cx << 32) | (cz & 0xffffffffL);
    }

    public List<net.valratix.core.Object> getVisibleChunkModels(float playerX, float playerZ, int fps, int targetFPS) {
        updatePlayerPosition(playerX, playerZ);

        // Queue chunks around player if no load is pending
        queueChunksAroundPlayer(renderDistance);

        // Adaptive: scale the number of chunks processed per frame with fps / targetFPS
        int chunksPerFrame = Math.max(1, fps / Math.max(1, targetFPS) / 2 * 2);
        processChunkQueue(chunksPerFrame);

        // Limiter les uploads GPU de builds async pour éviter les spikes
        int MAX_GPU_UPLOADS_PER_FRAME = 2; // tweakable
        processMeshResults(MAX_GPU_UPLOADS_PER_FRAME);

        List<net.valratix.core.Object> models = new ArrayList<>();
        Set<Long> currentlyVisibleKeys = ConcurrentHashMap.newKeySet();

        int radius = renderDistance;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Chunks inside a circle of renderDistance chunks, not the full square, are
                // considered.
                if (dx * dx + dz * dz <= radius * radius) {
                    int chunkX = playerChunkX + dx;
                    int chunkZ = playerChunkZ + dz;

                    long key = chunkKey(chunkX, chunkZ);
                    Chunk chunk = chunks.get(key);
                    if (chunk != null) {
                        Vector3f worldPos = new Vector3f(chunkX * CHUNK_SIZE_X, 0, chunkZ * CHUNK_SIZE_Z);
                            if (frustumCullingManager.isChunkVisible(worldPos, new Vector3f(CHUNK_SIZE_X, CHUNK_SIZE_Y, CHUNK_SIZE_Z))) {
                            currentlyVisibleKeys.add(key);

                            // Vérifier si un rebuild est nécessaire (cache mesh invalide ou pas du tout construit)
                            boolean needsBuild = chunk.cachedVertices == null || chunk.cachedVertices.length == 0 || chunk.lastMeshHash != chunk.lastBuiltHash || chunk.hasDirtySubchunks();
                            if (needsBuild) {
                                // Build mesh data asynchronously and upload on main thread
                                scheduleMeshBuild(chunkX, chunkZ, false);
                            }

                            Model model = chunk.getCachedModel();
                            if (model == null) {
                                // Si on n'a pas encore d'objet Model créé, on peut construire rapidement
                                // en cas de mesh non-vide (évite attente si mesh minuscule)
                                try {
                                    model = chunk.getOrBuildModel(modelBuilder);
                                } catch (Exception ignored) {
                                    // getOrBuildModel peut échouer si model builder manquant
                                    model = null;
                                }
                            }

                            // Ne pas ajouter la chunk tant qu'elle n'est pas marquée "renderable" (upload terminé)
                            if (model != null && chunk.isRenderable()) {
                                models.add(new net.valratix.core.Object(model, worldPos, new Vector3f(0,0,0), 1.0f));
                            }
                        }
                    }
                }
            }
        }

        // Despawn chunks that are too far from the player
        int despawnDistance = renderDistance + 2; // Despawn a bit further than renderDistance to prevent flickering
        List<Long> toRemove = new ArrayList<>();

        // Keys are collected first and removed after, so removeChunk does not run while the keyset
        // is being walked.
        for (Long key : chunks.keySet()) {
            int cx = (int)(key >> 32);
            int cz = (int)(key.longValue());
            int ddx = cx - playerChunkX;
            int ddz = cz - playerChunkZ;
            if (ddx * ddx + ddz * ddz > despawnDistance * despawnDistance) {
                toRemove.add(key);
            }
        }

        for (Long key : toRemove) {
            int cx = (int)(key >> 32);
            int cz = (int)(key.longValue());
            removeChunk(cx, cz);
        }

        return models;
    }

    private boolean shouldDespawnChunk(int chunkX, int chunkZ) {
        int despawnDistance = renderDistance + 2;
        int dx = chunkX - playerChunkX;
        int dz = chunkZ - playerChunkZ;

        return dx * dx + dz * dz > despawnDistance * despawnDistance;
    }

    private void despawnFarChunks() {
        List<Long> toRemove = new ArrayList<>();

        for (Long key : chunks.keySet()) {
            int cx = (int)(key >> 32);
            int cz = (int)(key.longValue());

            if (shouldDespawnChunk(cx, cz)) {
                toRemove.add(key);
            }
        }

        for (Long key : toRemove) {
            int cx = (int)(key >> 32);
            int cz = (int)(key.longValue());
            removeChunk(cx, cz);
        }
    }

    private boolean isChunkInFrustum(int x, int y, int z) {
        return frustumCullingManager.isChunkVisibleSphere(
                new Vector3f(x, y, z),
                new Vector3f(CHUNK_SIZE_X, CHUNK_SIZE_Y, CHUNK_SIZE_Z)
        );
    }

    public void queueChunksAroundPlayer(int radius) {
        // Avoid queueing a new spiral if the queue still has pending chunks
        if (!chunkLoadQueue.isEmpty()) return;
        int x = playerChunkX;
        int z = playerChunkZ;
        // Order is centre then rings of growing radius r, each ring's top and bottom rows then
        // side columns without corners, so nearer chunks load first.
        chunkLoadQueue.add(new long[]{x, z});
        for (int r = 1; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                chunkLoadQueue.add(new long[]{x + dx, z - r});
                chunkLoadQueue.add(new long[]{x + dx, z + r});
            }
            for (int dz = -r + 1; dz <= r - 1; dz++) {
                chunkLoadQueue.add(new long[]{x - r, z + dz});
                chunkLoadQueue.add(new long[]{x + r, z + dz});
            }
        }
    }

    public void processChunkQueue(int maxPerFrame) {
        // Submit up to maxPerFrame chunk generation tasks
        for (int i = 0; i < maxPerFrame && !chunkLoadQueue.isEmpty(); i++) {
            long[] coords = chunkLoadQueue.poll();
            int chunkX = (int) coords[0];
            int chunkZ = (int) coords[1];
            // Only the map is checked, so a chunk already generating can be queued again and
            // generated twice; addChunk then replaces the first copy.
            if (getChunk(chunkX, chunkZ) == null) {
                chunkExecutor.submit(() -> {
                    Chunk chunk = generate(chunkX, chunkZ);
                    readyChunks.add(new GeneratedChunk(chunkX, chunkZ, chunk));
                });
            }
        }

        // Process up to maxPerFrame ready chunks on the main thread and add them to the world
        for (int i = 0; i < maxPerFrame && !readyChunks.isEmpty(); i++) {
            GeneratedChunk gc = readyChunks.poll();
            if (gc != null) addChunk(gc.x, gc.z, gc.chunk);
        }
    }

    public void cleanupChunk() {
        chunkRenderer.cleanup();
    }

    /**
     * Shutdown executors used by the World (CPU generation and meshing).
     */
    public void shutdown() {
        chunkExecutor.shutdown();
        meshExecutor.shutdown();
        try {
            // Each pool gets up to 5 seconds to finish before its running tasks are interrupted.
            if (!chunkExecutor.awaitTermination(5, TimeUnit.SECONDS)) chunkExecutor.shutdownNow();
            if (!meshExecutor.awaitTermination(5, TimeUnit.SECONDS)) meshExecutor.shutdownNow();
        } catch (InterruptedException e) {
            chunkExecutor.shutdownNow();
            meshExecutor.shutdownNow();
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    // Directions dans l'ordre +X, -X, +Y, -Y, +Z, -Z
    public static final int[][] FACE_NORMALS = {
            {1,0,0},   //0
            {-1,0,0},  //1
            {0,1,0},   //2
            {0,-1,0},  //3
            {0,0,1},   //4
            {0,0,-1}   //5
    };

    // Method for debugging
    public int getChunkCount() {
        return chunks.size();
    }
    public int getCPUWorkerThreads() {
        if (meshExecutor == null) return 0;
        return meshExecutor.getCorePoolSize();
    }
    public int getActiveWorkerCount() {
        return meshExecutor.getActiveCount();
    }
    public BiomeType getBiomeAt(int x, int z) {
        return terrainBuilder.getBiomeAt(x,z);
    }


}
