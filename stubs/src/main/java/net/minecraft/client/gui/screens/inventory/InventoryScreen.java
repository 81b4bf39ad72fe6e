// Plain stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen, written for this project.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
