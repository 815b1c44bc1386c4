package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameHost.Terrain;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.quanevo.projectredvolcanoes.worldgen.VolcanoPiece;
import net.quanevo.projectredvolcanoes.worldgen.VolcanoRegistries;
import net.quanevo.projectredvolcanoes.worldgen.VolcanoStructure;
import org.junit.jupiter.api.Test;

class VolcanoTest {
    static final ResourceLocation VOLCANO = ResourceLocation.parse("project_red_volcanoes:volcano");
    static final ResourceLocation PIECE = ResourceLocation.parse("project_red_volcanoes:volcano_piece");

    /**
     * Takes the first decoded structure and throws NoSuchElementException when the terrain offers
     * no site. Otherwise it places every generated piece into level and returns the pieces.
     */
    static List<StructurePiece> build(Terrain level) throws Exception {
        return GameHost.build(GameHost.site(GameHost.load().get(0), level).orElseThrow(), level);
    }

    /**
     * Reads L for lava, # for stone, ~ for water and . for air, and B for anything else, so logs
     * and leaves also read as B.
     */
    static char at(Terrain level, int x, int y, int z) {
        return GameHost.symbol(level.getBlockState(new BlockPos(x, y, z)));
    }

    /**
     * Gives the top block in column x, z 8. The stub Terrain ignores the heightmap type and passes
     * over lava and water because they block no motion. On untouched flat land at 70 this gives
     * 70.
     */
    static int top(Terrain level, int x) {
        return level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, 8) - 1;
    }

    @Test
    void loadingSubscribesTheModAndRegistersItsTypes() throws Exception {
        GameHost.load();
        // The one-key sets still match after earlier tests have loaded the mod, because the stub
        // registry keeps a single entry per key.
        assertEquals(Set.of(VOLCANO), BuiltInRegistries.STRUCTURE_TYPE.keySet());
        assertSame(VolcanoRegistries.VOLCANO_TYPE, BuiltInRegistries.STRUCTURE_TYPE.get(VOLCANO));
        assertEquals(Set.of(PIECE), BuiltInRegistries.STRUCTURE_PIECE.keySet());
        assertSame(VolcanoRegistries.VOLCANO_PIECE, BuiltInRegistries.STRUCTURE_PIECE.get(PIECE));
    }

    @Test
    void theStructureSetNamesAVolcanoOfTheRegisteredType() throws Exception {
        List<Structure> structures = GameHost.load();
        assertEquals(1, structures.size());
        // type() must be the very object registered under the volcano id, so decoding and
        // registration share one type.
        assertSame(BuiltInRegistries.STRUCTURE_TYPE.get(VOLCANO),
                assertInstanceOf(VolcanoStructure.class, structures.get(0)).type());
    }

    /** Flat land at 70 with one sample column sunk to the pool's floor. */
    static boolean fitsBesideAPool(int poolX, int poolFloor) throws Exception {
        // Only getBaseHeight is overridden, so column (poolX, 8) reports a base height of
        // poolFloor + 1 while getBlockState there still shows stone up to 70. Only code that reads
        // getBaseHeight sees the pool.
        Terrain land = new Terrain(70, 63, 0) {
            @Override
            public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState state) {
                return x == poolX && z == 8 ? poolFloor + 1 : super.getBaseHeight(x, z, type, level, state);
            }
        };
        return GameHost.site(GameHost.load().get(0), land).isPresent();
    }

    @Test
    void aSiteIsChosenOnlyOnLandThatSuitsAVolcano() throws Exception {
        Structure volcano = GameHost.load().get(0);
        // On flat land at 70, the chunk's middle block is (0 << 4) + 8 = 8 on both axes. The
        // site's y is the stone top at 70, one below getBaseHeight's 71.
        assertEquals(new BlockPos(8, 70, 8), GameHost.site(volcano, new Terrain(70, 63, 0)).orElseThrow().position());
        // groundAt(x) = 65 + floor(0.2x) falls below sea level 63 only for x ≤ -11, where
        // floor(0.2x) ≤ -3.
        assertTrue(GameHost.site(volcano, new Terrain(65, 63, 0.2)).isPresent(), "shallow water on 3 outer samples");
        assertFalse(fitsBesideAPool(8, 62), "centre below sea level");
        assertTrue(GameHost.site(volcano, new Terrain(90, 63, 0.6)).isEmpty(), "3 rough samples on the outer ring");
        // Column 30 is 22 blocks from the centre, and sea level 63 minus floor 59 gives the depth
        // of 4. Column 22, which the next line uses, is 14 blocks out.
        assertFalse(fitsBesideAPool(30, 59), "water 4 deep on the outer ring");
        assertFalse(fitsBesideAPool(22, 62), "water on an inner ring");
        // Ground at 263 sits close to the exclusive build top of 320, and no site is offered.
        assertTrue(GameHost.site(volcano, new Terrain(263, 63, 0)).isEmpty(), "vent above build height");
    }

    @Test
    void aVolcanoIsBuiltChunkByChunkOnFlatLand() throws Exception {
        Terrain level = new Terrain(70, 63, 0);
        build(level);
        // In the centre column, y 37 must be basalt, 38 to 119 lava (the lava replaces the stone
        // from 38 to 70), and 120 and above air.
        for (int y = 70 - 33; y <= 70 + 56; y++) {
            assertEquals(y < 70 - 32 ? 'B' : y <= 70 + 49 ? 'L' : '.', at(level, 8, y, 8), "centre at y=" + y);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The eight neighbours of the centre must be basalt up to y 120, one above the
                    // lava's top, which walls in the vent. Above 120 they are not checked.
                    assertTrue(dx == 0 && dz == 0 || y > 70 + 50 || at(level, 8 + dx, y, 8 + dz) == 'B', "wall at y=" + y);
                }
            }
        }
        // Column 10, two blocks from the centre, must top out at 122, which is 52 above the
        // ground.
        assertEquals(70 + 52, top(level, 10));
        // The surface along z 8 must drop from x 13 to 18 to 28, so the cone slopes down away from
        // the centre.
        assertTrue(top(level, 18) < top(level, 13) && top(level, 28) < top(level, 18), "cone falls away");
        // Every written block must lie within 47 blocks of the centre horizontally, whichever
        // chunk wrote it.
        for (BlockPos pos : level.written.keySet()) {
            assertTrue(Math.hypot(pos.getX() - 8, pos.getZ() - 8) <= 47, "written at " + pos.getX() + " " + pos.getZ());
        }
    }

    @Test
    void treesOnTheGroundAreNotTakenForGround() throws Exception {
        Terrain level = new Terrain(70, 63, 0);
        // Logs at 71 to 74 and leaves at 75 block motion in the stub, so a plain heightmap read
        // puts this column's top block at 75.
        for (int y = 71; y <= 74; y++) {
            level.setBlock(new BlockPos(18, y, 8), Blocks.OAK_LOG.defaultBlockState(), 2);
        }
        level.setBlock(new BlockPos(18, 75, 8), Blocks.OAK_LEAVES.defaultBlockState(), 2);
        build(level);
        // 66 is four below the stone surface at 70, not four below the leaves at 75.
        assertEquals('B', at(level, 18, 70 - 4, 8), "the cone sinks 4 blocks below the ground");
    }

    @Test
    void registeredProjectRedBasaltReplacesVanillaBasalt() throws Exception {
        Terrain vanilla = new Terrain(70, 63, 0);
        build(vanilla);
        // (9, 70, 8) is wall next to the centre. With no projectred_exploration:basalt registered,
        // the wall uses vanilla basalt.
        assertSame(Blocks.BASALT, vanilla.getBlockState(new BlockPos(9, 70, 8)).getBlock());
        // BuiltInRegistries.BLOCK is static, so this block stays registered for every later test.
        // The vanilla check above holds only because it runs before this line.
        Block basalt = Registry.register(BuiltInRegistries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("projectred_exploration", "basalt"), new Block(true));
        Terrain modded = new Terrain(70, 63, 0);
        build(modded);
        assertSame(basalt, modded.getBlockState(new BlockPos(9, 70, 8)).getBlock());
    }

    @Test
    void aSavedPieceReloadsThroughItsRegisteredTypeAndBuildsTheSame() throws Exception {
        Terrain level = new Terrain(70, 63, 0);
        StructurePiece piece = build(level).get(0);
        // reload saves the piece to a tag and rebuilds it through the piece type that the tag's id
        // names, and the result must be a VolcanoPiece.
        StructurePiece reloaded = assertInstanceOf(VolcanoPiece.class, GameHost.reload(piece));
        CompoundTag saved = piece.createTag(new StructurePieceSerializationContext());
        CompoundTag again = reloaded.createTag(new StructurePieceSerializationContext());
        for (String key : List.of("CenterX", "BaseY", "CenterZ")) {
            assertEquals(saved.getInt(key), again.getInt(key), key);
        }
        assertEquals(piece.getBoundingBox(), reloaded.getBoundingBox());
        Terrain fresh = new Terrain(70, 63, 0);
        // The reloaded piece must write exactly the same blocks on fresh land. The stub has one
        // BlockState per block, so the map comparison matches blocks by identity.
        GameHost.place(reloaded, fresh);
        assertEquals(level.written, fresh.written);
    }
}
