// Stand-in for Minecraft's BlockTags.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Membership is fixed in Blocks, not loaded from data.
     */
    public static final TagKey<Block> LOGS = new TagKey<>();
    public static final TagKey<Block> LEAVES = new TagKey<>();
}
