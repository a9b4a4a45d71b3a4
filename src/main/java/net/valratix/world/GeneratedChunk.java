package net.valratix.world;

/**
 * A chunk generated off the main thread, waiting to be added to the world at (x, z).
 */
public class GeneratedChunk {
	/**
	 * These are final, so another thread that reads the object sees the values the constructor
	 * set.
	 */
	public final int x, z;
	public final Chunk chunk;

	public GeneratedChunk(int x, int z, Chunk chunk) {
		this.x = x;
		this.z = z;
		this.chunk = chunk;
	}
}
