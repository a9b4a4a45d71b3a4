/*
 * Declares a class with no fields or methods.
 */
package net.valratix.core.rendering.ui;

public class InfoManager {
}
