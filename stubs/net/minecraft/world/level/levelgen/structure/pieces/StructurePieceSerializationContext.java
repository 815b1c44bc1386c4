// Stand-in for Minecraft's StructurePieceSerializationContext.
package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * Unlike Minecraft's, this record carries no components.
 */
public record StructurePieceSerializationContext() {
}
