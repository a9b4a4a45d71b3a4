/*
 * Maps an atlas tile, given by column and row, to texture coordinates for one quad's four corners;
 * toUVs returns a new array while putUVs appends the same eight values to a list.
 */
package net.valratix.world;

import java.util.List;

public class FaceUV {
    public final int atlasX; // Position x
    public final int atlasY; // Position Y

    public FaceUV(int atlasX, int atlasY) {
        this.atlasX = atlasX;
        this.atlasY = atlasY;
    }

    public float[] toUVs(int atlasSize) {
        float texW = 1f / atlasSize;
        float texH = 1f / atlasSize;

        // With atlasSize 4, atlasX 1 and atlasY 2, u is 0.25, v is 0.5 and the far edges are 0.5
        // and 0.75.
        float u = atlasX * texW;
        float v = atlasY * texH;

        float uvU = u + texW;
        float uvV = v + texH;

        return new float[]{
            u,   uvV,
            uvU, uvV,
            uvU, v,
            u,   v,
        };
    }

    public void putUVs(int atlasSize, List<Float> uvs) {
        float texW = 1f / atlasSize;
        float texH = 1f / atlasSize;

        float u = atlasX * texW;
        float v = atlasY * texH;

        float uvU = u + texW;
        float uvV = v + texH;

        // v inverter
        uvs.add(u);   uvs.add(uvV); // bottom-left
        uvs.add(uvU); uvs.add(uvV); // bottom-right
        uvs.add(uvU); uvs.add(v);   // top-right
        uvs.add(u);   uvs.add(v);   // top-left
    }


}
