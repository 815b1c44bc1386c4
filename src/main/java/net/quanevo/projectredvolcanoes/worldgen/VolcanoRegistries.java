/*
 * Holds the volcano structure type and piece type and registers both under the
 * project_red_volcanoes namespace when the mod-bus RegisterEvent fires.
 */
package net.quanevo.projectredvolcanoes.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "project_red_volcanoes", bus = EventBusSubscriber.Bus.MOD)
public final class VolcanoRegistries {
    public static final StructureType<VolcanoStructure> VOLCANO_TYPE = () -> VolcanoStructure.CODEC;
    /**
     * The tag constructor of VolcanoPiece rebuilds saved pieces, and VolcanoPiece passes this type
     * to its superclass.
     */
    public static final StructurePieceType.ContextlessType VOLCANO_PIECE = VolcanoPiece::new;

    private VolcanoRegistries() {
    }

    /**
     * RegisterEvent fires once per registry, and each register call takes effect only for the
     * event of its own registry.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.STRUCTURE_TYPE,
                ResourceLocation.fromNamespaceAndPath("project_red_volcanoes", "volcano"),
                () -> VOLCANO_TYPE);
        event.register(Registries.STRUCTURE_PIECE,
                ResourceLocation.fromNamespaceAndPath("project_red_volcanoes", "volcano_piece"),
                () -> VOLCANO_PIECE);
    }
}
