// Stand-in for Minecraft's Registries, naming each registry by itself rather than a key.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class Registries {
    /**
     * The live registry, the same object as BuiltInRegistries' one.
     */
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = BuiltInRegistries.STRUCTURE_TYPE;
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = BuiltInRegistries.STRUCTURE_PIECE;
}
