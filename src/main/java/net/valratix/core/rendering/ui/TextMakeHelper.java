/*
 * Single-method callback that returns a string, so a lambda can supply it.
 */
package net.valratix.core.rendering.ui;

public interface TextMakeHelper {
	String updateText();
}
