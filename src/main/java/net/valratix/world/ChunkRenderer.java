package net.valratix.world;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;

public class ChunkRenderer {

    // Reuse one ModelBuilder
    private final ModelBuilder modelBuilder = new ModelBuilder();

    // Cache models by chunk coordinate key
    private final Map<Long, Model> modelCache = new HashMap<>();

    // Store last mesh hash per chunk
    private final Map<Long, Integer> meshHash = new HashMap<>();

    /**
     * Builds a model if needed.
     */
    public Model buildModel(World world, Chunk chunk, int chunkX, int chunkZ) {
        long key = chunkKey(chunkX, chunkZ);

        float[] vertices = chunk.getVerticesArray();
        float[] uvs = chunk.getUvsArray();
        int[] indices = chunk.getIndicesArray();

        // An empty mesh returns null and leaves any cached model for this key in place.
        if (indices.length == 0) return null;

        // Uses the same hash formula as Chunk, so an unchanged array gives an equal value.
        int newHash = computeMeshHash(vertices, uvs, indices);

        // Reuse existing model if hash unchanged
        if (modelCache.containsKey(key) && meshHash.get(key) == newHash)
            return modelCache.get(key);

        // Cleanup old model before creating new one
        if (modelCache.containsKey(key)) {
            // Releases the previous model before replacing it, so nothing is leaked for this key.
            cleanupModel(modelCache.get(key));
        }

        // Build new GPU model
        Model m = modelBuilder.loadModel(vertices, uvs, indices);

        // A null model from loadModel is still cached together with its hash, so it is returned
        // until the mesh changes.
        modelCache.put(key, m);
        meshHash.put(key, newHash);
        return m;
    }

    private long chunkKey(int cx, int cz) {
        return (((long) cx) << 32) | (cz & 0xFFFFFFFFL);
    }

    private int computeMeshHash(float[] vertices, float[] uvs, int[] indices) {
        int h1 = Arrays.hashCode(vertices);
        int h2 = Arrays.hashCode(uvs);
        int h3 = Arrays.hashCode(indices);

        return (31 * (31 * h1 + h2) + h3);
    }

    /**
     * Cleanup a single model.
     */
    public void cleanupModel(Model model) {
        if (model == null) return;
        model.cleanup();
    }

    /**
     * Cleanup all models
     */
    public synchronized void cleanup() {
        // Only this method is synchronized, so buildModel and removeModel must run on the same
        // thread as it.
        for (Model m : modelCache.values()) {
            cleanupModel(m);
        }
        modelCache.clear();
        meshHash.clear();

        try {
            modelBuilder.cleanup();
        } catch (Exception ignored) {}
    }

    /**
     * Get the underlying model builder
     */
    public ModelBuilder getModelBuilder() {
        return modelBuilder;
    }

    /**
     * Returns the live map; changing it bypasses meshHash.
     */
    public Map<Long, Model> getModelCache() { return modelCache; }

    /**
     * Remove a cached model from renderer (cleanup + remove)
     */
    public void removeModel(long key) {
        Model m = modelCache.remove(key);
        if (m != null) cleanupModel(m);
        meshHash.remove(key);
    }
}
