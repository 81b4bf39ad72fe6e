// Plain stand-in for com.mojang.authlib.GameProfile, written for this project.
package com.mojang.authlib;

public class GameProfile {
}
