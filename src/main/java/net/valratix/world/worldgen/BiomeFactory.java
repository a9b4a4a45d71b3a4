/*
 * Picks one of five biome types for a world column from two samples of its own Perlin noise. One
 * sample, taken at a broad scale, decides desert, and the other, taken at the given frequency,
 * splits the rest by height-like thresholds.
 */
package net.valratix.world.worldgen;

public class BiomeFactory {
  public enum BiomeType {
    DESERT,
    PLAINS,
    FOREST,
    MOUNTAINS,
    SNOW
  }

  private final PerlinNoise biomeNoise;
  private final double biomeFrequency;

  public BiomeFactory(long seed, double biomeFrequency) {
    this.biomeNoise = new PerlinNoise(seed ^ 0xABCDEF); // separate seed from terrain
    this.biomeFrequency = biomeFrequency;
  }

  public BiomeType getBiomeAt(int worldX, int worldZ) {
    // Sampled at 0.3 times the frequency, so deserts cover larger areas than the other biomes; it
    // is checked first and wins, e.g. desertValue -0.5 gives DESERT whatever value is.
    double desertValue = biomeNoise.octaveNoise(
      worldX * biomeFrequency * 0.3,
      worldZ * biomeFrequency * 0.3,
      3, 0.5, 1.0
    );
    double value = biomeNoise.octaveNoise(
      worldX * biomeFrequency,
      worldZ * biomeFrequency,
      3, 0.5, 1.0
    );

    // Thresholds for biome areas
    if (desertValue < -0.4) {
      return BiomeType.DESERT;
    } else {
      if (value < -0.2) {
        return BiomeType.PLAINS;
      } else if (value < 0.3) {
        return BiomeType.FOREST;
      } else if (value < 0.5) {
        return BiomeType.MOUNTAINS;
      } else {
        return BiomeType.SNOW;
      }
    }
  }
}
