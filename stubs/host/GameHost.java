// Stand-in for the game and NeoForge's loader, the parts that this mod meets.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class GameHost {
    static {
        // The bus logs through Log4j, whose backend the game brings.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private GameHost() {
    }

    /** Loads the mod of the neoforge.mods.toml on the class path, and decodes its structures. */
    public static List<Structure> load() throws Exception {
        Path toml = Path.of(GameHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI());
        Path root = toml.getParent().getParent();
        String modId = Files.readAllLines(toml).stream().filter(line -> line.startsWith("modId")).findFirst()
                .orElseThrow().replaceAll(".*\"(.*)\".*", "$1");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.toList();
        }

        IEventBus modBus = BusBuilder.builder().build();
        for (Path file : files) {
            String name = root.relativize(file).toString();
            if (name.endsWith(".class")) {
                Class<?> type = Class.forName(name.replace(File.separatorChar, '.').replaceAll("\\.class$", ""),
                        false, GameHost.class.getClassLoader());
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // Only mod-bus subscribers of this mod are registered. NeoForge also registers
                // game-bus subscribers and filters every subscriber by dist.
                if (subscriber != null && subscriber.modid().equals(modId) && subscriber.bus() == EventBusSubscriber.Bus.MOD) {
                    modBus.register(type);
                }
            }
        }
        // One RegisterEvent is posted for everything, while NeoForge posts one for each registry.
        modBus.post(new RegisterEvent());

        List<Structure> structures = new ArrayList<>();
        Path sets = root.resolve("data/" + modId + "/worldgen/structure_set");
        for (Path set : files) {
            if (!set.getParent().equals(sets)) {
                continue;
            }
            // Only each set's structures list is read. The set's placement, which in the game
            // picks the chunks, is ignored.
            for (JsonElement entry : read(set).getAsJsonArray("structures")) {
                ResourceLocation id = ResourceLocation.parse(entry.getAsJsonObject().get("structure").getAsString());
                JsonObject json = read(root.resolve("data/" + id.namespace() + "/worldgen/structure/" + id.path() + ".json"));
                structures.add(registered(BuiltInRegistries.STRUCTURE_TYPE, json.get("type").getAsString()).codec().decode(json));
            }
        }
        return structures;
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static <T> T registered(Registry<T> registry, String id) {
        T value = registry.get(ResourceLocation.parse(id));
        if (value == null) {
            throw new IllegalStateException("Unknown registry key: " + id);
        }
        return value;
    }

    public static Optional<Structure.GenerationStub> site(Structure structure, Terrain terrain) {
        // The site is always sought at chunk 0,0 with a new RandomState, and the Terrain serves as
        // both generator and height accessor.
        return structure.findValidGenerationPoint(
                new Structure.GenerationContext(terrain, new RandomState(), new ChunkPos(0, 0), terrain));
    }

    public static List<StructurePiece> build(Structure.GenerationStub stub, Terrain level) {
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.generator().accept(builder);
        List<StructurePiece> pieces = builder.build();
        for (StructurePiece piece : pieces) {
            place(piece, level);
        }
        return pieces;
    }

    /** Calls postProcess for every chunk that the piece's box touches, with that chunk's box. */
    public static void place(StructurePiece piece, Terrain level) {
        BoundingBox box = piece.getBoundingBox();
        for (int chunkX = box.minX() >> 4; chunkX <= box.maxX() >> 4; chunkX++) {
            for (int chunkZ = box.minZ() >> 4; chunkZ <= box.maxZ() >> 4; chunkZ++) {
                BoundingBox chunkBox = new BoundingBox(chunkX << 4, level.getMinBuildHeight(), chunkZ << 4,
                        (chunkX << 4) + 15, level.getMaxBuildHeight() - 1, (chunkZ << 4) + 15);
                // The volcano uses no structure manager, random source or pivot.
                piece.postProcess(level, null, level, null, chunkBox, new ChunkPos(chunkX, chunkZ), null);
            }
        }
    }

    /** Saves the piece and loads it back through the piece type its tag names. */
    public static StructurePiece reload(StructurePiece piece) {
        StructurePieceSerializationContext context = new StructurePieceSerializationContext();
        CompoundTag tag = piece.createTag(context);
        return registered(BuiltInRegistries.STRUCTURE_PIECE, tag.getString("id")).load(context, tag);
    }

    public static char symbol(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.LAVA ? 'L' : block == Blocks.STONE ? '#' : block == Blocks.WATER ? '~'
                : state.isAir() ? '.' : 'B';
    }

    /** Arguments: ground height, sea level, and the ground's slope along x in blocks per block. */
    public static void main(String[] args) throws Exception {
        List<Structure> structures = load();
        System.out.println("Registered structure types: " + BuiltInRegistries.STRUCTURE_TYPE.keySet());
        System.out.println("Registered structure pieces: " + BuiltInRegistries.STRUCTURE_PIECE.keySet());
        for (Structure structure : structures) {
            System.out.println("Decoded " + structure);
            Terrain terrain = new Terrain(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Double.parseDouble(args[2]));
            Optional<Structure.GenerationStub> stub = site(structure, terrain);
            if (stub.isEmpty()) {
                System.out.println("No volcano fits at chunk 0,0, where the ground is at y=" + terrain.groundAt(8));
                continue;
            }
            BlockPos center = stub.get().position();
            System.out.println("Volcano centred at " + center.getX() + " " + center.getY() + " " + center.getZ());
            List<StructurePiece> pieces = build(stub.get(), terrain);
            Map<Character, Long> counts = terrain.written.values().stream()
                    .collect(Collectors.groupingBy(GameHost::symbol, Collectors.counting()));
            IntSummaryStatistics heights = terrain.written.keySet().stream().mapToInt(BlockPos::getY).summaryStatistics();
            System.out.println("Written: " + counts.get('B') + " basalt, " + counts.get('L') + " lava; highest basalt at y="
                    + terrain.written.entrySet().stream().filter(block -> symbol(block.getValue()) == 'B')
                            .mapToInt(block -> block.getKey().getY()).max().getAsInt());
            System.out.println("Cross-section along x through the centre (B basalt, L lava, # stone, ~ water, . air):");
            for (int y = heights.getMax() + 1; y >= heights.getMin() - 1; y--) {
                StringBuilder row = new StringBuilder(String.format("%4d ", y));
                for (int x = center.getX() - 48; x <= center.getX() + 48; x++) {
                    row.append(symbol(terrain.getBlockState(new BlockPos(x, y, center.getZ()))));
                }
                System.out.println(row);
            }
            Terrain again = new Terrain(terrain.ground, terrain.seaLevel, terrain.slope);
            for (StructurePiece piece : pieces) {
                place(reload(piece), again);
            }
            System.out.println("Saved and reloaded: the reloaded piece builds "
                    + (again.written.equals(terrain.written) ? "the same volcano" : "a different volcano"));
        }
    }

    /** The generator and level of a terrain: stone up to ground + floor(slope * x), water below sea level. */
    public static class Terrain extends ChunkGenerator implements WorldGenLevel {
        public final Map<BlockPos, BlockState> written = new HashMap<>();
        private final int ground;
        private final int seaLevel;
        private final double slope;

        public Terrain(int ground, int seaLevel, double slope) {
            this.ground = ground;
            this.seaLevel = seaLevel;
            this.slope = slope;
        }

        private int groundAt(int x) {
            return ground + (int) Math.floor(slope * x);
        }

        /**
         * Depends on x alone. The type, z and noise state are ignored, unlike the game's
         * generator.
         */
        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
            return groundAt(x) + 1;
        }

        @Override
        public int getSeaLevel() {
            return seaLevel;
        }

        /**
         * Fixed range, whereas the game takes it from the dimension type.
         */
        @Override
        public int getMinBuildHeight() {
            return -64;
        }

        @Override
        public int getMaxBuildHeight() {
            return 320;
        }

        /**
         * The type is ignored and the column is scanned on every call, where the game keeps a
         * heightmap for each type. A column with no motion-blocking block gives -64.
         */
        @Override
        public int getHeight(Heightmap.Types type, int x, int z) {
            int y = getMaxBuildHeight() - 1;
            while (y >= getMinBuildHeight() && !getBlockState(new BlockPos(x, y, z)).blocksMotion()) {
                y--;
            }
            return y + 1;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            BlockState state = written.get(pos);
            if (state != null) {
                return state;
            }
            Block block = pos.getY() <= groundAt(pos.getX()) ? Blocks.STONE
                    : pos.getY() < seaLevel ? Blocks.WATER : Blocks.AIR;
            return block.defaultBlockState();
        }

        @Override
        public boolean setBlock(BlockPos pos, BlockState state, int flags) {
            written.put(pos.immutable(), state);
            return true;
        }
    }
}
