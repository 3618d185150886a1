/*
 * Routes clicks to the Menu that is open. Every click while one of our menus is open is cancelled
 * first, in the menu and in the player's own inventory, so no item can be taken out or moved in;
 * then the click cue plays and the menu decides what the click means. The cue's Sounds are handed
 * in per plugin and replaced on reload.
 */
package net.beltaza.mobtoggle.lib.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.mobtoggle.lib.sound.Sounds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;

/**
 * Makes menus read-only and hands their clicks on.
 */
public final class MenuListener implements Listener {

    /** Per plugin name, so a reload only swaps its own plugin's cues. */
    private static final Map<String, Sounds> SOUNDS = new ConcurrentHashMap<>();

    private final Plugin plugin;

    public MenuListener(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Hands in the plugin's sounds; a later call replaces them. */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        SOUNDS.put(plugin.getName(), sounds);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        event.setCancelled(true);
        Sounds sounds = SOUNDS.get(plugin.getName());
        if (sounds != null && event.getWhoClicked() instanceof Player player) {
            sounds.play(player, "click");
        }
        menu.onClick(event);
    }
}
