/*
 * Declares an empty class with no fields or methods.
 */
package net.valratix.world;

public class MeshTask {
}
