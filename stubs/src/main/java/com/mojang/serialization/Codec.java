// Plain stand-in for com.mojang.serialization.Codec, written for this project.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Reads a value from its JSON form (the data files the game loads). */
public interface Codec<A> {
    Codec<String> STRING = JsonElement::getAsString;

    A parse(JsonElement json);

    /** This codec applied to one named field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(object -> {
            JsonElement value = object.get(name);
            if (value == null) throw new IllegalArgumentException("No key " + name + " in " + object);
            return parse(value);
        });
    }

    /** A codec that reads nothing and always gives the value. */
    static <A> Codec<A> unit(A value) {
        return json -> value;
    }

    /** A codec that reads the whole object through the given map codec. */
    static <A> Codec<A> of(MapCodec<A> codec) {
        return json -> codec.decode(json.getAsJsonObject());
    }
}
