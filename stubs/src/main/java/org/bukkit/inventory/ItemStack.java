/* Stand-in for the Paper server API: a material with name and lore, no amount or the rest. */
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private String name;
    private List<String> lore;

    public ItemStack(Material type) { this.type = type; }
    public Material getType() { return type; }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        Meta meta = new Meta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        return meta;
    }

    /**
     * Always reports success, even for air, where Bukkit returns false for meta that does not suit
     * the item's material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        name = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null;
        lore = meta != null ? meta.getLore() : null;
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String name;
        private List<String> lore;

        public boolean hasDisplayName() { return name != null; }
        public String getDisplayName() { return name; }
        public void setDisplayName(String name) { this.name = name; }
        public boolean hasLore() { return lore != null && !lore.isEmpty(); }
        public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    }
}
