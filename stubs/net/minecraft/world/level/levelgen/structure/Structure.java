// Stand-in for Minecraft's Structure.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return input -> factory.apply(StructureSettings.CODEC.decode(input));
    }

    /** The game also checks the biome of the site. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context);
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + settings.fields();
    }

    /** The game's structure data, of which these fields are required. */
    public record StructureSettings(JsonObject fields) {
        /**
         * Only checks that the three keys exist and throws when one is missing. The game decodes
         * each key into a typed value and reports errors through its codec.
         */
        public static final MapCodec<StructureSettings> CODEC = input -> {
            for (String key : List.of("biomes", "spawn_overrides", "step")) {
                if (!input.has(key)) {
                    throw new IllegalArgumentException("No key " + key + " in " + input);
                }
            }
            return new StructureSettings(input);
        };
    }

    /**
     * Four fields only, while the game's context also carries registry access, the biome source,
     * the seed and more.
     */
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
