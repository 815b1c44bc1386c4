/*
 * Builds a basalt volcano around a fixed center column, one chunk box at a time, when the game
 * post-processes the piece. For each column in the box, postProcess measures the distance from the
 * center and roughens it with angular waves and value noise. It then sorts the column into the
 * raised cone, a thin apron, or a scattered outer fringe whose density depends on how far the
 * local ground sits above or below the base height. Cone and apron columns are filled up to a
 * height profile, while fringe columns only have their ground block turned to basalt. After that,
 * a walled lava shaft is carved through the center; the center and base height are the only saved
 * state.
 */
package net.quanevo.projectredvolcanoes.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class VolcanoPiece extends StructurePiece {
    /**
     * Horizontal reach of the piece; a column whose roughened distance exceeds this is left
     * untouched.
     */
    public static final int RADIUS = 47;
    /**
     * A column whose roughened distance is below this forms the raised cone; the apron and fringe
     * lie between this and RADIUS.
     */
    public static final int CONE_RADIUS = 23;
    public static final int HEIGHT = 52;
    public static final int APRON_HEIGHT = 3;
    public static final int EDGE_BLEND = 20;
    public static final int APRON_TAPER_WIDTH = 4;
    public static final double SUMMIT_RADIUS = 2.5;
    public static final int FOUNDATION_DEPTH = 4;
    public static final int SHAFT_DEPTH = 32;
    public static final int CONE_BLEND = 6;
    public static final int LAVA_RECESS = 3;
    /**
     * Ground within this many blocks above or below baseY gets full fringe coverage.
     */
    public static final int APRON_FADE_START = APRON_HEIGHT + 1;
    /**
     * Ground 10 or more blocks below baseY gets no fringe at all.
     */
    public static final int DOWNHILL_LIMIT = APRON_HEIGHT + APRON_TAPER_WIDTH + 3;
    public static final int UPHILL_TRACE_START = 9;
    public static final int UPHILL_LIMIT = 21;
    /**
     * Coverage left at UPHILL_TRACE_START; it then fades to zero at UPHILL_LIMIT.
     */
    public static final double UPHILL_TRACE_COVERAGE = 0.32;

    /**
     * Center column and base height from the generation point; these are the only values written
     * to the save tag.
     */
    private final int centerX;
    private final int baseY;
    private final int centerZ;

    public VolcanoPiece(int x, int y, int z) {
        // The box covers the full radius horizontally and extends 24 blocks below the shaft bottom
        // and 24 blocks above the summit.
        super(VolcanoRegistries.VOLCANO_PIECE, 0,
                new BoundingBox(x - RADIUS, y - SHAFT_DEPTH - 24,
                        z - RADIUS, x + RADIUS, y + HEIGHT + 24,
                        z + RADIUS));
        this.centerX = x;
        this.baseY = y;
        this.centerZ = z;
    }

    /**
     * Rebuilds a saved piece; the keys must match those written in addAdditionalSaveData.
     */
    public VolcanoPiece(CompoundTag tag) {
        super(VolcanoRegistries.VOLCANO_PIECE, tag);
        this.centerX = tag.getInt("CenterX");
        this.baseY = tag.getInt("BaseY");
        this.centerZ = tag.getInt("CenterZ");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("CenterX", this.centerX);
        tag.putInt("BaseY", this.baseY);
        tag.putInt("CenterZ", this.centerZ);
    }

    /**
     * Deterministic value in [0, 1) for each integer pair, taken from the fractional part of a
     * scaled sine, so a position gives the same result whichever chunk asks.
     */
    private static double hash(int x, int z) {
        double value = Math.sin(x * 127.1 + z * 311.7 + 42.37) * 43758.5453;
        return value - Math.floor(value);
    }

    /**
     * Clamps to [0, 1] and applies smoothstep 3t²−2t³, e.g. 0.25 gives 0.156 and 0.5 gives 0.5.
     */
    private static double smooth(double value) {
        double t = Math.max(0.0, Math.min(1.0, value));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Value noise in [0, 1]: hashes the four lattice corners around (x/scale, z/scale) and blends
     * them bilinearly with smoothstep weights, so the result changes gradually over about scale
     * blocks.
     */
    private static double noise(int x, int z, double scale) {
        double nx = x / scale;
        double nz = z / scale;
        int ix = (int) Math.floor(nx);
        int iz = (int) Math.floor(nz);
        double fx = smooth(nx - ix);
        double fz = smooth(nz - iz);
        double a = hash(ix, iz);
        double b = hash(ix + 1, iz);
        double c = hash(ix, iz + 1);
        double d = hash(ix + 1, iz + 1);
        return (a + (b - a) * fx) * (1.0 - fz) + (c + (d - c) * fx) * fz;
    }

    /**
     * Depends only on direction: five and nine lobes around the circle, summing to at most 2.7
     * blocks either way, which makes the outline wavy.
     */
    private static double edgeVariation(int dx, int dz) {
        double angle = Math.atan2(dz, dx);
        return Math.sin(angle * 5.0 + 1.2) * 1.8 + Math.sin(angle * 9.0 - 0.7) * 0.9;
    }

    /**
     * Share of fringe columns kept, based on ground height relative to baseY. It is 1.0 within 4
     * blocks either way. Uphill it eases to 0.32 at 9 and to 0 at 21, so 15 gives t = 0.5 and
     * 0.16. Downhill it reaches 0 at 10 blocks, so 7 below gives 0.5.
     */
    private static double terrainCoverage(int relativeHeight) {
        if (relativeHeight >= 0) {
            if (relativeHeight <= APRON_FADE_START) {
                return 1.0;
            }
            if (relativeHeight <= UPHILL_TRACE_START) {
                double t = (double) (relativeHeight - APRON_FADE_START) / (UPHILL_TRACE_START - APRON_FADE_START);
                return 1.0 - (1.0 - UPHILL_TRACE_COVERAGE) * smooth(t);
            }
            if (relativeHeight < UPHILL_LIMIT) {
                double t = (double) (relativeHeight - UPHILL_TRACE_START) / (UPHILL_LIMIT - UPHILL_TRACE_START);
                return UPHILL_TRACE_COVERAGE * (1.0 - smooth(t));
            }
            return 0.0;
        }

        int depth = -relativeHeight;
        if (depth <= APRON_FADE_START) {
            return 1.0;
        }
        if (depth >= DOWNHILL_LIMIT) {
            return 0.0;
        }
        double t = (double) (depth - APRON_FADE_START) / (DOWNHILL_LIMIT - APRON_FADE_START);
        return 1.0 - smooth(t);
    }

    /**
     * The apron falls from 3 at the cone edge to 0 four blocks further out. Inside the cone, a
     * quarter-cosine rises from 3 to 52 at SUMMIT_RADIUS, gentle low down and steep near the top.
     * Both branches give 3 at distance 23, so there is no step. For example, distance 12.75 gives
     * progress 0.5 and a height of about 3 + 49 × 0.293 = 17.4.
     */
    private static double volcanoHeight(double distance) {
        if (distance >= CONE_RADIUS) {
            double t = (distance - CONE_RADIUS) / APRON_TAPER_WIDTH;
            return APRON_HEIGHT * (1.0 - smooth(t));
        }

        double slopeDistance = Math.max(distance, SUMMIT_RADIUS);
        double progress = Math.max(0.0, Math.min(1.0, (CONE_RADIUS - slopeDistance) / (CONE_RADIUS - SUMMIT_RADIUS)));
        double easedRise = 1.0 - Math.cos(progress * Math.PI / 2.0);
        return APRON_HEIGHT + (HEIGHT - APRON_HEIGHT) * easedRise;
    }

    /**
     * Scans down from one below the heightmap, at most 24 blocks and never below the build floor,
     * skipping air, logs and leaves so the volcano rests on ground rather than tree canopy.
     * Returns stopY if nothing qualifies above it. Overwrites the shared mutable position.
     */
    private static int findGroundY(WorldGenLevel level, int x, int z, BlockPos.MutableBlockPos pos) {
        int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
        int stopY = Math.max(level.getMinBuildHeight(), y - 24);

        while (y > stopY) {
            pos.set(x, y, z);
            BlockState block = level.getBlockState(pos);
            if (!block.isAir() && !block.is(BlockTags.LOGS) && !block.is(BlockTags.LEAVES)) {
                return y;
            }
            y--;
        }
        return y;
    }

    /**
     * Every block write goes through here; positions outside the build height or the chunk box
     * being processed are skipped. Flag 2 sends the change to clients.
     */
    private void placeWithinBox(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos,
                                int x, int y, int z, BlockState state) {
        if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return;
        }
        pos.set(x, y, z);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        // Prefers the block registered as projectred_exploration:basalt and falls back to vanilla
        // basalt when it is absent.
        BlockState basalt = BuiltInRegistries.BLOCK
                .getOptional(ResourceLocation.fromNamespaceAndPath("projectred_exploration", "basalt"))
                .orElse(Blocks.BASALT).defaultBlockState();
        BlockState lava = Blocks.LAVA.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Limits the scan to the part of this chunk's box within RADIUS of the center.
        int minX = Math.max(box.minX(), this.centerX - RADIUS);
        int maxX = Math.min(box.maxX(), this.centerX + RADIUS);
        int minZ = Math.max(box.minZ(), this.centerZ - RADIUS);
        int maxZ = Math.min(box.maxZ(), this.centerZ + RADIUS);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - this.centerX;
                int dz = z - this.centerZ;
                double distance = Math.sqrt(dx * dx + dz * dz);

                // Roughening is weighted by smoothstep of distance over the cone radius: zero at
                // the center and full from 23 blocks out, so the summit stays round while the
                // outline is ragged. The noise term adds up to ±1.25.
                double edgeWeight = smooth(distance / CONE_RADIUS);
                double adjustedDistance = Math.max(0.0,
                        distance + edgeWeight * (edgeVariation(dx, dz)
                                + (noise(x + 113, z - 239, 7.0) - 0.5) * 2.5));
                if (adjustedDistance > RADIUS) {
                    continue;
                }

                // Roughened distance sets the class: cone below 23, apron from 23 to 27, outer
                // fringe beyond 27.
                boolean cone = adjustedDistance < CONE_RADIUS;
                boolean outerEdge = adjustedDistance > CONE_RADIUS + APRON_TAPER_WIDTH;
                int groundY = findGroundY(level, x, z, pos);
                int relativeHeight = groundY - this.baseY;
                if (!cone) {
                    double coverage = terrainCoverage(relativeHeight);
                    if (coverage <= 0.0) {
                        continue;
                    }
                    if (outerEdge) {
                        // Fringe coverage also fades outward: at 37 blocks t = 0.5 and coverage
                        // halves, reaching zero at RADIUS.
                        double t = (RADIUS - adjustedDistance) / EDGE_BLEND;
                        coverage *= smooth(t);
                    }
                    // Per-column score in [0, 1]; higher coverage keeps more columns, in patches
                    // shaped by the noise.
                    double threshold = 0.65 * hash(x + 287, z - 519) + 0.35 * noise(x - 153, z + 427, 3.5);
                    if (threshold > coverage) {
                        continue;
                    }
                }

                // The center column is left to the shaft code below.
                boolean centerColumn = dx == 0 && dz == 0;
                if (centerColumn) {
                    continue;
                }

                // Fringe columns, and apron columns on ground 7 or more above or 6 or more below
                // baseY, only get their top ground block turned to basalt instead of a raised
                // layer.
                boolean surfaceOnly = !cone && (outerEdge || relativeHeight >= APRON_FADE_START + 3
                        || relativeHeight <= -(APRON_FADE_START + 2));
                if (surfaceOnly) {
                    placeWithinBox(level, box, pos, x, groundY, z, basalt);
                    continue;
                }

                // The cone uses the true distance so its slopes stay circular, while the apron
                // uses the roughened distance to follow the wavy outline.
                double profileDistance = cone ? distance : adjustedDistance;
                double shapeHeight = volcanoHeight(profileDistance);
                int topY;
                if (!cone) {
                    topY = groundY + (int) Math.floor(shapeHeight);
                } else {
                    // Blend from terrain-following height at the cone edge to a fixed height near the summit.
                    int fixedTop = this.baseY + (int) Math.round(shapeHeight);
                    int localTop = groundY + (int) Math.round(shapeHeight);
                    // Transition is 0 at the cone edge and 1 from 6 blocks inside it. For example,
                    // with ground 70, baseY 64 and shapeHeight 10, local is 80 and fixed is 74, so
                    // at 0.5 the top is 77.
                    double transition = smooth((CONE_RADIUS - adjustedDistance) / CONE_BLEND);
                    topY = (int) Math.round(localTop * (1.0 - transition) + fixedTop * transition);
                    topY = Math.max(groundY, topY);
                }

                // Cone columns reach 4 blocks below ground as a foundation, while apron columns
                // cover only the ground block and the one beneath it.
                int depth = cone ? FOUNDATION_DEPTH : 1;
                int bottomY = groundY - depth;
                int startY = Math.max(bottomY, Math.max(box.minY(), level.getMinBuildHeight()));
                int endY = Math.min(topY, Math.min(box.maxY(), level.getMaxBuildHeight() - 1));
                for (int y = startY; y <= endY; y++) {
                    placeWithinBox(level, box, pos, x, y, z, basalt);
                }
            }
        }

        // Wall the central shaft with basalt, fill it with lava and clear the vent above.
        int shaftBottom = this.baseY - SHAFT_DEPTH;
        // The shaft runs 32 blocks below baseY, and the lava top sits 3 below the summit height,
        // at baseY + 49.
        int naturalRimTop = this.baseY + HEIGHT;
        int lavaSurface = naturalRimTop - LAVA_RECESS;

        // The eight neighbours of the center become a basalt wall reaching one block past each end
        // of the lava, so the lava is enclosed on its sides.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    int wallX = this.centerX + dx;
                    int wallZ = this.centerZ + dz;
                    for (int y = shaftBottom - 1; y <= lavaSurface + 1; y++) {
                        placeWithinBox(level, box, pos, wallX, y, wallZ, basalt);
                    }
                }
            }
        }

        // A basalt plug under the lava column closes the bottom of the shaft.
        placeWithinBox(level, box, pos, this.centerX, shaftBottom - 1, this.centerZ, basalt);
        for (int y = shaftBottom; y <= lavaSurface; y++) {
            placeWithinBox(level, box, pos, this.centerX, y, this.centerZ, lava);
        }
        // Clears the center from just above the lava to 4 blocks over the summit height, opening
        // the vent through whatever lies above.
        for (int y = lavaSurface + 1; y <= this.baseY + HEIGHT + APRON_FADE_START; y++) {
            placeWithinBox(level, box, pos, this.centerX, y, this.centerZ, air);
        }
    }
}
