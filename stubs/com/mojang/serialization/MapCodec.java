// Stand-in for DataFixerUpper's MapCodec, reading JSON.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public interface MapCodec<A> {
    /**
     * Here decoding returns the value itself and throws on failure, while DataFixerUpper's
     * MapCodec reports failure through a DataResult.
     */
    A decode(JsonObject input);
}
