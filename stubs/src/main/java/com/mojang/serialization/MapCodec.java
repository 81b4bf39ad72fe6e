// Plain stand-in for com.mojang.serialization.MapCodec, written for this project.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** Reads a value from the fields of a JSON object. */
public class MapCodec<A> {
    private final Function<JsonObject, A> decoder;

    public MapCodec(Function<JsonObject, A> decoder) {
        this.decoder = decoder;
    }

    public A decode(JsonObject object) {
        return decoder.apply(object);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
