// Plain stand-in for com.mojang.serialization.Codec, written for this project.
package com.mojang.serialization;

public enum Codec {
    STRING;
}
