/*
 * Holds mesh data for a rectangular X/Z region: CPU-side lists, a dirty flag starting true, and
 * GPU handles at -1 until assigned.
 */
package net.valratix.world;

import java.util.ArrayList;
import java.util.List;

public class SubChunk {
    public final int startX, startZ;
    public final int sizeX, sizeZ;
    public final List<Float> vertices = new ArrayList<>();
    public final List<Float> uvs = new ArrayList<>();
    public final List<Integer> indices = new ArrayList<>();
    public boolean dirty = true;
    public int vao = -1, vbo = -1, ebo = -1, indexCount = 0;

    public SubChunk(int startX, int startZ, int sizeX, int sizeZ) {
        this.startX = startX;
        this.startZ = startZ;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
    }

    // free cpu-side arrays (keeps GPU data)
    public void clearCpuBuffers() {
        // Only the lists are emptied; vao, vbo, ebo, indexCount and dirty keep their values.
        vertices.clear();
        uvs.clear();
        indices.clear();
    }
}
