/*
 * Holds a GL texture id and no other state.
 */
package net.valratix.core;

public class Texture {
	private final int id;

	public Texture(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
