/*
 * Maps a character to its cell in a 16 by 16 glyph atlas and returns the cell's four (u, v)
 * corners in bottom-left, bottom-right, top-right, top-left order.
 */
package net.valratix.core.utils;

public class FontUtils {
    private static final int FONT_COLS = 16;
    private static final int FONT_ROWS = 16;

    public static float[] getUVsForChar(char c) {
        int ascii = c;
        // The char code is the cell index: 'A' (65) gives column 1 and row 4, so u = 0.0625 and v
        // = 0.25.
        int col = ascii % FONT_COLS;
        int row = ascii / FONT_COLS;

        float sizeU = 1f / FONT_COLS;
        float sizeV = 1f / FONT_ROWS;

        float u = col * sizeU;
        float v = row * sizeV;

        // 4 coins dans l’ordre standard
        return new float[] {
                u,       v + sizeV, // bas-gauche
                u + sizeU, v + sizeV,    // bas-droite
                u + sizeU, v,       // haut-droite
                u,       v        // haut-gauche
        };
    }
}
