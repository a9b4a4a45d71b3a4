/*
 * Fills one chunk with terrain in three passes over its columns. The first pass asks BiomeFactory
 * for each column's biome, turns a shared Perlin noise sample into a surface height, and writes a
 * top block, a fill layer and stone down to y 0, recording heights and biomes in local maps. The
 * second pass reads those maps to grow trunk-and-leaf trees on flat forest and plains columns, and
 * the third spaces out cacti on desert columns. computeSurfaceYAt repeats the height rule of the
 * first pass and must stay in step with it.
 */
package net.valratix.world.worldgen;

import net.valratix.world.Block;
import net.valratix.world.BlockType;
import net.valratix.world.Chunk;
import net.valratix.world.World;
import net.valratix.world.worldgen.BiomeFactory.BiomeType;

/**
 * Generates terrain blocks inside a {@link Chunk} based on Perlin noise.
 * Each column of blocks is determined by a procedural height and biome.
 * The factory also controls where trees or cacti spawn.
 */
public class TerrainFactory {
  /**
   * Terrain and vegetation noise, seeded with the raw seed, while BiomeFactory XORs the seed, so
   * biome and height patterns differ.
   */
  private final PerlinNoise perlin;
  private final BiomeFactory biomeFactory;
  private final World world;
  private final int baseSurface;
  private final int dirtDepth;
  private final int hillHeight;
  private final double hillFrequency;
  private final double smoothness;
  private final int maxHeight;
  private final int chunkSizeX;
  private final int chunkSizeZ;

  public TerrainFactory(
    World world,
    long seed,
    int baseSurface,
    int dirtDepth,
    int hillHeight,
    double hillFrequency,
    double smoothness) {
    this.world = world;
    this.perlin = new PerlinNoise(seed);
    // With a fixed biome frequency of 0.005, the biome noise input changes by 1 every 200 blocks,
    // and the desert sample's input changes by 1 about every 667 blocks.
    this.biomeFactory = new BiomeFactory(seed, 0.005);

    this.baseSurface = baseSurface;
    this.dirtDepth = dirtDepth;
    this.hillHeight = hillHeight;
    this.hillFrequency = hillFrequency;
    this.smoothness = smoothness;

    this.chunkSizeX = World.CHUNK_SIZE_X;
    this.chunkSizeZ = World.CHUNK_SIZE_Z;
    // Upper clamp for surface heights and the ceiling trees must fit under.
    this.maxHeight = 255;
  }

  /**
   * Calculates surface height from biome & perlin noise.
   *
   * @param worldX world x coordinate
   * @param worldZ world z coordinate
   * @return height of the surface in blocks, at most 255
   */
  private int computeSurfaceYAt(int worldX, int worldZ) {
    BiomeType biome = this.biomeFactory.getBiomeAt(worldX, worldZ);
    int surfaceY;
    double noiseValue;

    // Mirrors the per-biome formulas in buildingTerrain: every case except MOUNTAINS uses 4
    // octaves scaled over hillHeight, so only MOUNTAINS gives a different height rule.
    switch (biome) {
      case DESERT:
        noiseValue = this.perlin.octaveNoise(
          worldX * this.hillFrequency,
          worldZ * this.hillFrequency,
          4,
          this.smoothness,
          1.0
        );
        // Maps noise n to baseSurface + (int)((n + 1) / 2 * hillHeight); with baseSurface 64,
        // hillHeight 20 and n 0.1, this gives 64 + (int)11.0 = 75.
        surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
        break;
      case PLAINS:
      case FOREST:
        noiseValue = this.perlin.octaveNoise(
          worldX * this.hillFrequency,
          worldZ * this.hillFrequency,
          4,
          this.smoothness,
          1.0
        );
        surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
        break;
      case SNOW:
        noiseValue = this.perlin.octaveNoise(
          worldX * this.hillFrequency,
          worldZ * this.hillFrequency,
          4,
          this.smoothness,
          1.0
        );
        surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
        break;
      case MOUNTAINS:
        double mountainSmoothness = this.smoothness / 4;
        float mountainLacunarity = 2.0f;
        // The same extra height as buildingTerrain, so this matches the placed mountain surface.
        int mountainExtraHeight = 30;
        noiseValue = this.perlin.octaveNoise(
          worldX * this.hillFrequency,
          worldZ * this.hillFrequency,
          6,
          mountainSmoothness,
          mountainLacunarity
        );
        // Mountains use 6 octaves, a quarter of the smoothness and lacunarity 2.0, and add 30
        // blocks of range, so with hillHeight 20, n = 1 gives baseSurface + 50 instead of
        // baseSurface + 20.
        surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * (this.hillHeight + mountainExtraHeight));
        break;
      default:
        noiseValue = this.perlin.octaveNoise(
          worldX * this.hillFrequency,
          worldZ * this.hillFrequency,
          4,
          this.smoothness,
          1.0
        );
        surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
        break;
    }

    // Clamped after the switch, as buildingTerrain also does, so both agree on the tallest
    // mountains.
    return Math.min(surfaceY, this.maxHeight);
  }

  /**
   * Builds terrain and places trees or cacti into the supplied chunk.
   *
   * @param chunk  chunk instance to fill
   * @param chunkX chunk X index
   * @param chunkZ chunk Z index
   */
  public void buildingTerrain(Chunk chunk, int chunkX, int chunkZ) {
    // Phases 2 and 3 read these maps instead of resampling noise, and the tree slope check reads
    // neighbouring columns, so phase 1 must fill every entry first.
    int[][] surfaceMap = new int[this.chunkSizeX][this.chunkSizeZ];
    BiomeType[][] biomeMap = new BiomeType[this.chunkSizeX][this.chunkSizeZ];

    // === PHASE 1: Fill terrain ===
    for (int localZ = 0; localZ < this.chunkSizeZ; localZ++) {
      for (int localX = 0; localX < this.chunkSizeX; localX++) {
        // Local indices are offset by the chunk index times the chunk size, e.g. chunkX 2 with a
        // chunk size of 16 and localX 5 gives worldX 37.
        int worldX = chunkX * this.chunkSizeX + localX;
        int worldZ = chunkZ * this.chunkSizeZ + localZ;

        BiomeType biome = this.biomeFactory.getBiomeAt(worldX, worldZ);
        biomeMap[localX][localZ] = biome;

        BlockType topBlock;
        BlockType fillBlock;
        int surfaceY;
        double noiseValue;

        switch (biome) {
          case DESERT:
            topBlock = BlockType.SAND;
            fillBlock = BlockType.SANDSTONE;
            noiseValue = this.perlin.octaveNoise(
              worldX * this.hillFrequency,
              worldZ * this.hillFrequency,
              4,
              this.smoothness,
              1.0
            );
            surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
            break;
          case PLAINS:
            topBlock = BlockType.GRASS;
            fillBlock = BlockType.DIRT;
            noiseValue = this.perlin.octaveNoise(
              worldX * this.hillFrequency,
              worldZ * this.hillFrequency,
              4,
              this.smoothness,
              1.0
            );
            surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
            break;
          case FOREST:
            topBlock = BlockType.GRASS;
            fillBlock = BlockType.DIRT;
            noiseValue = this.perlin.octaveNoise(
              worldX * this.hillFrequency,
              worldZ * this.hillFrequency,
              4,
              this.smoothness,
              1.0
            );
            surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
            break;
          case SNOW:
            topBlock = BlockType.SNOW;
            fillBlock = BlockType.STONE;
            noiseValue = this.perlin.octaveNoise(
              worldX * this.hillFrequency,
              worldZ * this.hillFrequency,
              4,
              this.smoothness,
              1.0
            );
            surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
            break;
          case MOUNTAINS:
            topBlock = BlockType.STONE;
            fillBlock = BlockType.STONE;
            double mountainSmoothness = this.smoothness / 4;
            float mountainLacunarity = 2.0f;
            int mountainExtraHeight = 30;
            noiseValue = this.perlin.octaveNoise(
              worldX * this.hillFrequency,
              worldZ * this.hillFrequency,
              6,
              mountainSmoothness,
              mountainLacunarity
            );
            surfaceY =
              this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * (this.hillHeight + mountainExtraHeight));
            // Mountain columns more than 15 blocks above the normal hill maximum get a snow top;
            // with baseSurface 64 and hillHeight 20, that is any surfaceY above 99.
            if (surfaceY > (this.baseSurface + this.hillHeight + 15)) {
              topBlock = BlockType.SNOW;
            }
            break;
          default:
            topBlock = BlockType.GRASS;
            fillBlock = BlockType.DIRT;
            noiseValue = this.perlin.octaveNoise(
              worldX * this.hillFrequency,
              worldZ * this.hillFrequency,
              4,
              this.smoothness,
              1.0
            );
            surfaceY = this.baseSurface + (int) (((noiseValue + 1.0) / 2.0) * this.hillHeight);
            break;
        }

        surfaceY = Math.min(surfaceY, this.maxHeight);
        surfaceMap[localX][localZ] = surfaceY;
        // Each column gets one top block at surfaceY, fill on the dirtDepth levels below, then
        // stone down to y 0; e.g. surfaceY 70 with dirtDepth 3 puts the top at 70, fill at 69 to
        // 67 and stone from 66 down.
        chunk.setBlock(localX, surfaceY, localZ, new Block(topBlock));

        // The y >= 0 guard stops the fill layer at the chunk bottom when surfaceY is smaller than
        // dirtDepth.
        for (int y = surfaceY - 1; y >= surfaceY - this.dirtDepth && y >= 0; y--) {
          chunk.setBlock(localX, y, localZ, new Block(fillBlock));
        }

        for (int y = surfaceY - this.dirtDepth - 1; y >= 0; y--) {
          chunk.setBlock(localX, y, localZ, new Block(BlockType.STONE));
        }
      }
    }

    // === PHASE 2: Place trees ===
    double treeFreq = 0.07;
    double treeThresholdForest = 0.55;
    double treeThresholdPlains = 0.8;
    int minTreeHeight = 4;
    int maxTreeHeight = 7;
    int leavesRadius = 2;
    // Skipping three columns on each side keeps the plus-or-minus-one neighbour lookups inside
    // surfaceMap and keeps most of a radius-2 leaf crown inside this chunk.
    int edgeMargin = 3;

    for (int localZ = edgeMargin; localZ < this.chunkSizeZ - edgeMargin; localZ++) {
      for (int localX = edgeMargin; localX < this.chunkSizeX - edgeMargin; localX++) {
        int worldX = chunkX * this.chunkSizeX + localX;
        int worldZ = chunkZ * this.chunkSizeZ + localZ;
        BiomeType biome = biomeMap[localX][localZ];
        if (biome != BiomeType.FOREST && biome != BiomeType.PLAINS) continue;

        int surfaceY = surfaceMap[localX][localZ];

        double tNoise = this.perlin.octaveNoise(worldX * treeFreq, worldZ * treeFreq, 3, 0.5, 2.0);
        double tVal = (tNoise + 1.0) * 0.5;
        // Plains need a higher remapped noise value than forest (0.8 against 0.55), so trees there
        // are sparser.
        double threshold = (biome == BiomeType.FOREST)
          ? treeThresholdForest
          : treeThresholdPlains;
        if (tVal <= threshold) continue;

        int hC = surfaceMap[localX][localZ];
        int hN = surfaceMap[localX][localZ - 1];
        int hS = surfaceMap[localX][localZ + 1];
        int hW = surfaceMap[localX - 1][localZ];
        int hE = surfaceMap[localX + 1][localZ];
        // Largest height step to the four direct neighbours; a step of more than one block counts
        // as a slope, and no tree is placed.
        int maxDiff = Math.max(Math.abs(hC - hN), Math.max(Math.abs(hC - hS),
          Math.max(Math.abs(hC - hW), Math.abs(hC - hE))));
        if (maxDiff > 1) continue;

        // Height grows linearly with how far tVal exceeds the threshold; e.g. forest tVal 0.8
        // gives 4 + (int)(0.25 / 0.45 * 3) = 4 + 1 = 5, and the clamps below keep it between 4 and
        // 7.
        int treeHeight = minTreeHeight
          + (int) ((tVal - threshold) / (1.0 - threshold) * (maxTreeHeight - minTreeHeight));
        if (treeHeight < minTreeHeight) treeHeight = minTreeHeight;
        if (treeHeight > maxTreeHeight) treeHeight = maxTreeHeight;

        // Rejects trees whose trunk plus crown would reach maxHeight, so every leaf layer up to
        // topY + 2 stays below it.
        if (surfaceY + treeHeight + leavesRadius >= this.maxHeight) continue;

        for (int y = surfaceY + 1; y <= surfaceY + treeHeight; y++) {
          chunk.setBlock(localX, y, localZ, new Block(BlockType.WOOD));
        }

        int topY = surfaceY + treeHeight;
        for (int dx = -leavesRadius; dx <= leavesRadius; dx++) {
          for (int dz = -leavesRadius; dz <= leavesRadius; dz++) {
            for (int dy = 0; dy <= 2; dy++) {
              int ax = localX + dx;
              int az = localZ + dz;
              int ay = topY + dy;
              if (ax < 0 || ax >= this.chunkSizeX || az < 0 || az >= this.chunkSizeZ)
                continue;
              if (ay > this.maxHeight) continue;

              // Spherical distance
              double dist = Math.sqrt(dx * dx + dz * dz + dy * dy);
              // Keeps cells within 2.3 blocks of the trunk top; e.g. dx 2, dz 1, dy 0 (distance
              // about 2.24) gets leaves, but dx 2, dz 2 (about 2.83) does not.
              if (dist <= leavesRadius + 0.3) {
                // Keep the centre column free of leaves
                if (dx == 0 && dz == 0 && dy <= treeHeight) continue;
                chunk.setBlock(ax, ay, az, new Block(BlockType.LEAVES));
              }
            }
          }
        }
      }
    }

    // === PHASE 3: Place cacti (desert) ===
    double cactusFreq = 0.08;
    double cactusThreshold = 0.7;
    int minCactusHeight = 2;
    int maxCactusHeight = 4;
    int cactusSpacing = 3;
    // Records cacti placed earlier in this pass; the spacing check sees only these, so cacti in
    // other chunks are not considered.
    boolean[][] cactusMap = new boolean[this.chunkSizeX][this.chunkSizeZ];

    // Uses the trees' edge margin, so cacti never sit on the outer three columns.
    for (int localZ = edgeMargin; localZ < this.chunkSizeZ - edgeMargin; localZ++) {
      for (int localX = edgeMargin; localX < this.chunkSizeX - edgeMargin; localX++) {
        BiomeType biome = biomeMap[localX][localZ];
        if (biome != BiomeType.DESERT) continue;

        int surfaceY = surfaceMap[localX][localZ];
        double cNoise = this.perlin.octaveNoise(
          (chunkX * this.chunkSizeX + localX) * cactusFreq,
          (chunkZ * this.chunkSizeZ + localZ) * cactusFreq,
          3, 0.5, 2.0);
        double cVal = (cNoise + 1.0) * 0.5;
        if (cVal <= cactusThreshold) continue;

        boolean tooClose = false;
        // Rejects a spot if any marked cell lies within 3 columns in both x and z, a 7 by 7 window
        // clipped to the chunk; the outer loop stops once one is found.
        for (int dz = -cactusSpacing; dz <= cactusSpacing && !tooClose; dz++) {
          for (int dx = -cactusSpacing; dx <= cactusSpacing; dx++) {
            int ax = localX + dx;
            int az = localZ + dz;
            if (ax >= 0 && az >= 0 && ax < this.chunkSizeX && az < this.chunkSizeZ && cactusMap[ax][az]) {
              tooClose = true;
              break;
            }
          }
        }
        if (tooClose) continue;

        // Uses the same linear rule as tree height; e.g. cVal 0.85 gives 2 + (int)(0.15 / 0.3 * 2)
        // = 3 cactus blocks.
        int cactusHeight = minCactusHeight
          + (int) ((cVal - cactusThreshold) / (1.0 - cactusThreshold) * (maxCactusHeight - minCactusHeight));
        for (int y = surfaceY + 1; y <= surfaceY + cactusHeight; y++) {
          chunk.setBlock(localX, y, localZ, new Block(BlockType.CACTUS));
        }
        cactusMap[localX][localZ] = true;
      }
    }
  }

  /**
   * Returns the biome that exists at given world coordinates.
   *
   * @param x world x coordinate
   * @param z world z coordinate
   * @return type of biome at that point
   */
  public BiomeType getBiomeAt(int x, int z) {
    // Delegates to the same BiomeFactory instance that buildingTerrain uses, so callers see the
    // biome the terrain was built with.
    return this.biomeFactory.getBiomeAt(x, z);
  }
}
