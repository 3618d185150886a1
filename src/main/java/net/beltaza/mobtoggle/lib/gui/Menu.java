/*
 * Base of a chest menu shown to one player. open creates the inventory with this object as its
 * holder, which is how MenuListener recognises a click in one of our menus, draws it and shows it.
 * refresh clears and draws again in the same inventory, so the player keeps it open. Subclasses
 * draw the items and react to clicks; MenuListener has already cancelled the click by then. With
 * menus.placeholderapi on and PlaceholderAPI installed, the title and every item name and lore line
 * then go through PlaceholderAPI, so another plugin's placeholders work in menu files too.
 */
package net.beltaza.mobtoggle.lib.gui;

import me.clip.placeholderapi.PlaceholderAPI;

import net.beltaza.mobtoggle.lib.SKLookup;
import net.beltaza.mobtoggle.lib.config.ConfigFile;
import net.beltaza.mobtoggle.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A menu for one viewer.
 */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;

    /** Null until open. */
    private Inventory inventory;

    /** Read on open: whether texts go through PlaceholderAPI. */
    private boolean papi;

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
        // Checked first: without PlaceholderAPI its class must not be touched.
        papi = SKLookup.find("PlaceholderAPI") != null
                && ConfigFile.menuPlaceholders(JavaPlugin.getProvidingPlugin(getClass()));
        inventory = Bukkit.createInventory(this, rows() * MenuConfig.WIDTH, Text.chat(papi(title())));
        zeichne();
        viewer.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Draws the menu again, e.g. after a switch changed. */
    public void refresh() {
        inventory.clear();
        zeichne();
    }

    /** draw, then the item names and lore lines through PlaceholderAPI. */
    private void zeichne() {
        draw();
        if (!papi) return;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            ItemMeta meta = stack == null ? null : stack.getItemMeta();
            if (meta == null) continue;
            if (meta.hasDisplayName()) meta.setDisplayName(papi(meta.getDisplayName()));
            if (meta.hasLore()) meta.setLore(meta.getLore().stream().map(this::papi).toList());
            stack.setItemMeta(meta);
            inventory.setItem(slot, stack);
        }
    }

    private String papi(String text) {
        return papi ? PlaceholderAPI.setPlaceholders(viewer, text) : text;
    }

    /** True for a click in the menu, false for one in the player's own inventory below it. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return inventory != null && event.getClickedInventory() == inventory;
    }
}
