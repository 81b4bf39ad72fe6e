// Plain stand-in for com.mojang.logging.LogUtils, written for this project.
package com.mojang.logging;

public class LogUtils {
}
