package net.valratix.world;

/**
 * Mesh data built off the main thread, applied on it. buildId orders results so an older build
 * never overwrites a newer one.
 */
public class MeshBuildResult {
    public final long key;
    public final int chunkX, chunkZ;
    public final float[] vertices;
    public final float[] uvs;
    public final int[] indices;
    public final int meshHash;
    public long buildId = -1; // unique id allocated for this build request
    public boolean fullBuild = false; // true if build was a full-chunk build (not a subchunk)

    public MeshBuildResult(long key, int chunkX, int chunkZ, float[] vertices, float[] uvs, int[] indices, int meshHash) {
        this.key = key;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.vertices = vertices;
        this.uvs = uvs;
        this.indices = indices;
        this.meshHash = meshHash;
    }
}
