// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final boolean blocksMotion;
    public final List<TagKey<?>> tags;
    private final BlockState defaultState = new BlockState(this);

    /**
     * Tags are fixed at construction, whereas the game loads tags from data.
     */
    public Block(boolean blocksMotion, TagKey<?>... tags) {
        this.blocksMotion = blocksMotion;
        this.tags = List.of(tags);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
