/*
 * Decides where a volcano may generate by taking the middle of the candidate chunk and measuring
 * the ground there. Sites are rejected if they lie below sea level, sit too close to the build
 * limits, or have rough or wet surroundings. A surviving site yields a single VolcanoPiece centred
 * on that column at that ground height.
 */
package net.quanevo.projectredvolcanoes.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class VolcanoStructure extends Structure {
    public static final MapCodec<VolcanoStructure> CODEC = simpleCodec(VolcanoStructure::new);

    public VolcanoStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Ground height taken from the generator's noise, one below the OCEAN_FLOOR_WG heightmap,
     * matching the starting point of findGroundY in VolcanoPiece.
     */
    private static int baseHeight(GenerationContext context, int x, int z) {
        return context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                context.heightAccessor(), context.randomState()) - 1;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        int y = baseHeight(context, x, z);
        int seaLevel = context.chunkGenerator().getSeaLevel();
        if (y < seaLevel) {
            return Optional.empty();
        }
        // Rejects the site when the shaft's floor plug or the summit plus its margin would fall
        // outside the build height.
        if (y - VolcanoPiece.SHAFT_DEPTH - 2 < context.heightAccessor().getMinBuildHeight()
                || y + VolcanoPiece.HEIGHT + VolcanoPiece.FOUNDATION_DEPTH + 1 >= context.heightAccessor().getMaxBuildHeight()) {
            return Optional.empty();
        }

        // Sample rings around the center and reject sites that are too rough or too wet.
        int[] radii = {7, 14, 22};
        // In each ring, a sample more than the uphill limit above the center or the downhill limit
        // below it counts as rough. More rough samples than allowed rejects the site; for example,
        // in the 14-block ring with the center at 70, a sample at 85 is rough, and a third rough
        // sample rejects.
        int[] uphillLimits = {18, 14, 10};
        int[] downhillLimits = {18, 16, 14};
        int[] allowedRoughSamples = {1, 2, 2};

        for (int ring = 0; ring < radii.length; ring++) {
            int radius = radii[ring];
            int roughSamples = 0;
            int shallowWaterSamples = 0;
            int samples = 16;
            for (int i = 0; i < samples; i++) {
                double angle = Math.PI * 2.0 * i / samples;
                int sampleX = x + (int) Math.round(Math.cos(angle) * radius);
                int sampleZ = z + (int) Math.round(Math.sin(angle) * radius);
                int sampleY = baseHeight(context, sampleX, sampleZ);

                if (sampleY < seaLevel) {
                    // The two inner rings allow no water at all, while the outer ring allows up to
                    // 3 samples lying no more than 3 blocks below sea level.
                    if (radius < 22 || seaLevel - sampleY > 3) {
                        return Optional.empty();
                    }
                    shallowWaterSamples++;
                    if (shallowWaterSamples > 3) {
                        return Optional.empty();
                    }
                }
                if (sampleY > y + uphillLimits[ring] || sampleY < y - downhillLimits[ring]) {
                    roughSamples++;
                    if (roughSamples > allowedRoughSamples[ring]) {
                        return Optional.empty();
                    }
                }
            }
        }

        BlockPos center = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(center, builder ->
                builder.addPiece(new VolcanoPiece(x, y, z))));
    }

    @Override
    public StructureType<?> type() {
        return VolcanoRegistries.VOLCANO_TYPE;
    }
}
