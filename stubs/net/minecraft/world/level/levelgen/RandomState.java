// Stand-in for Minecraft's RandomState.
package net.minecraft.world.level.levelgen;

/**
 * Empty, unlike the game's RandomState.
 */
public class RandomState {
}
