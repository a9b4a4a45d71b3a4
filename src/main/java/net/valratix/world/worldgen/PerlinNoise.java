package net.valratix.world.worldgen;

import java.util.Random;

/**
 * Seeded 2D gradient (Perlin) noise, 0 on the integer lattice and within -1..1;
 * octaveNoise divides by the summed amplitudes, so it keeps that range.
 */
public class PerlinNoise {
  private final int[] perm = new int[512];

  public PerlinNoise(long seed) {
    int[] p = new int[256];
    for (int i = 0; i < 256; i++) p[i] = i;
    Random random = new Random(seed);
    // This is a Fisher-Yates shuffle. Each i swaps with a j in 0..i, so one seed always gives the
    // same permutation.
    for (int i = 255; i > 0; i--) {
      int j = random.nextInt(i + 1);
      int tmp = p[i];
      p[i] = p[j];
      p[j] = tmp;
    }
    // Doubled so perm[perm[x] + z + 1] never runs past the end.
    for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
  }

  private double noise(double x, double z) {
    double floorX = Math.floor(x);
    double floorZ = Math.floor(z);
    // The & 255 wraps the lattice every 256 cells, and it also maps negative cells: -1 becomes
    // 255.
    int xi = (int) floorX & 255;
    int zi = (int) floorZ & 255;
    double xf = x - floorX;
    double zf = z - floorZ;
    double u = fade(xf);
    double v = fade(zf);

    int aa = perm[perm[xi] + zi];
    int ab = perm[perm[xi] + zi + 1];
    // Here xi + 1 can reach 256, which the 512-entry table still covers.
    int ba = perm[perm[xi + 1] + zi];
    int bb = perm[perm[xi + 1] + zi + 1];

    double x1 = lerp(grad(aa, xf, zf), grad(ba, xf - 1, zf), u);
    double x2 = lerp(grad(ab, xf, zf - 1), grad(bb, xf - 1, zf - 1), u);
    return lerp(x1, x2, v);
  }

  /**
   * Sums octaves, each at lacunarity times the previous frequency and persistence times the
   * previous amplitude.
   */
  public double octaveNoise(double x, double z, int octaves, double persistence, double lacunarity) {
    double total = 0;
    double amplitude = 1;
    double frequency = 1;
    double maxValue = 0;
    for (int i = 0; i < octaves; i++) {
      total += noise(x * frequency, z * frequency) * amplitude;
      maxValue += amplitude;
      amplitude *= persistence;
      frequency *= lacunarity;
    }
    // With octaves 0, maxValue stays 0, and 0 / 0 gives NaN.
    return total / maxValue;
  }

  private static double fade(double t) {
    // This is 6t^5 - 15t^4 + 10t^3. It gives 0 at 0 and 1 at 1, with flat first and second
    // derivatives at both ends, so neighbouring cells join smoothly.
    return t * t * t * (t * (t * 6 - 15) + 10);
  }

  private static double lerp(double a, double b, double t) {
    return a + t * (b - a);
  }

  private static double grad(int hash, double x, double z) {
    // The low three bits pick one of eight gradients, and each is dotted with the offset from its
    // corner.
    switch (hash & 7) {
      case 0: return x + z;
      case 1: return -x + z;
      case 2: return x - z;
      case 3: return -x - z;
      case 4: return x;
      case 5: return -x;
      case 6: return z;
      default: return -z;
    }
  }
}
