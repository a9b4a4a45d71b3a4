package net.valratix.world;

/**
 * The faces of a unit cube in World.FACE_NORMALS order (+X, -X, +Y, -Y, +Z, -Z). Each face's four
 * corners run bottom-left, bottom-right, top-right, top-left as seen from outside, the order of
 * FaceUV.toUVs, so both triangles wind counter-clockwise and textures stand upright.
 */
public class CubeMesh {

	private static final float[][] FACES = {
			{ 1, 0, 1,  1, 0, 0,  1, 1, 0,  1, 1, 1 }, // +X
			{ 0, 0, 0,  0, 0, 1,  0, 1, 1,  0, 1, 0 }, // -X
			{ 0, 1, 1,  1, 1, 1,  1, 1, 0,  0, 1, 0 }, // +Y, north at the top
			{ 0, 0, 0,  1, 0, 0,  1, 0, 1,  0, 0, 1 }, // -Y
			{ 0, 0, 1,  1, 0, 1,  1, 1, 1,  0, 1, 1 }, // +Z
			{ 1, 0, 0,  0, 0, 0,  0, 1, 0,  1, 1, 0 }  // -Z
	};

	/**
	 * The 4 corners (12 floats) of a face of the block whose lowest corner is (x, y, z).
	 */
	public static float[] getFaceVertices(int face, int x, int y, int z) {
		// Corners are offsets from the block's lowest corner, so adding x, y and z places the face
		// in the world. A face outside 0..5 throws ArrayIndexOutOfBoundsException.
		float[] corners = FACES[face];
		float[] result = new float[12];
		for(int i = 0; i < 12; i += 3) {
			result[i] = corners[i] + x;
			result[i + 1] = corners[i + 1] + y;
			result[i + 2] = corners[i + 2] + z;
		}
		return result;
	}

	/**
	 * Two triangles over the four corners starting at baseVertex.
	 */
	public static int[] getFaceIndices(int baseVertex) {
		// Corners 0, 1, 2 and then 2, 3, 0, so both triangles keep the corner order's
		// counter-clockwise winding.
		return new int[] { baseVertex, baseVertex + 1, baseVertex + 2, baseVertex + 2, baseVertex + 3, baseVertex };
	}
}
