// Stand-in for Minecraft's LevelHeightAccessor; max exclusive.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /**
     * Abstract here, while Minecraft derives it from the minimum and the height.
     */
    int getMaxBuildHeight();
}
