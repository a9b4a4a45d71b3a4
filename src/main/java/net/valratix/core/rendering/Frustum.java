package net.valratix.core.rendering;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/**
 * The camera's view volume; until the first update it holds no planes and passes every box.
 */
public class Frustum {
	private final Matrix4f projectionView = new Matrix4f();
	private final FrustumIntersection intersection = new FrustumIntersection();

	/**
	 * Planes come from projection times view, so they lie in world space; refresh each frame after
	 * the camera moves.
	 */
	public void update(Matrix4f projection, Matrix4f view) {
		// projectionView is reused so no matrix is allocated per frame.
		intersection.set(projectionView.set(projection).mul(view));
	}

	public boolean testAab(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		return intersection.testAab(minX, minY, minZ, maxX, maxY, maxZ);
	}

	public boolean testSphere(float x, float y, float z, float radius) {
		return intersection.testSphere(x, y, z, radius);
	}
}
