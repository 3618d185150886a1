/*
 * Base of a chest menu shown to one player. open creates the inventory with this object as its
 * holder, which is how MenuListener recognises a click in one of our menus, draws it and shows it.
 * refresh clears and draws again in the same inventory, so the player keeps it open. Subclasses
 * draw the items and react to clicks; MenuListener has already cancelled the click by then.
 */
package net.beltaza.mobtoggle.lib.gui;

import net.beltaza.mobtoggle.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A menu for one viewer.
 */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;

    /** Null until open. */
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    protected abstract String title();

    protected abstract int rows();

    /** Fills the inventory; called on open and on every refresh. */
    protected abstract void draw();

    /** A click anywhere while this menu is open, already cancelled. */
    protected abstract void onClick(InventoryClickEvent event);

    public void open() {
        inventory = Bukkit.createInventory(this, rows() * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Draws the menu again, e.g. after a switch changed. */
    public void refresh() {
        inventory.clear();
        draw();
    }

    /** True for a click in the menu, false for one in the player's own inventory below it. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return inventory != null && event.getClickedInventory() == inventory;
    }
}
