// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    /**
     * These blocks are not entered in BuiltInRegistries.BLOCK, unlike the game's Blocks.
     */
    public static final Block AIR = new Block(false);
    public static final Block STONE = new Block(true);
    public static final Block WATER = new Block(false);
    public static final Block LAVA = new Block(false);
    public static final Block BASALT = new Block(true);
    public static final Block OAK_LOG = new Block(true, BlockTags.LOGS);
    public static final Block OAK_LEAVES = new Block(true, BlockTags.LEAVES);
}
