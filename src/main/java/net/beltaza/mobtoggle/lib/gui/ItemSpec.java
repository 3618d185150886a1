/*
 * One item of a menu file: the symbol that places it in the layout, its material, name, lore and
 * optional action. build makes a fresh ItemStack every time, with the placeholders filled and the
 * colour codes turned into the client's, so callers may change the stack they get.
 */
package net.beltaza.mobtoggle.lib.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.beltaza.mobtoggle.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * {@code menu.items.<id>} of a menu file.
 */
public final class ItemSpec {

    private final char symbol;
    private final Material material;
    private final String name;
    private final List<String> lore;
    /** Null for an item that only decorates. */
    private final String action;

    ItemSpec(char symbol, Material material, String name, List<String> lore, String action) {
        this.symbol = symbol;
        this.material = material;
        this.name = name;
        this.lore = List.copyOf(lore);
        this.action = action;
    }

    public char symbol() {
        return symbol;
    }

    String action() {
        return action;
    }

    public ItemStack build() {
        return build(Map.of());
    }

    /** A new stack with name and lore filled from {@code values} and coloured. */
    public ItemStack build(Map<String, String> values) {
        ItemStack stack = new ItemStack(material);
        // Air has no meta: it stays an empty slot.
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;
        if (name != null) meta.setDisplayName(Text.chat(Text.apply(name, values)));
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>(lore.size());
            for (String line : lore) lines.add(Text.apply(line, values));
            meta.setLore(Text.lore(lines));
        }
        stack.setItemMeta(meta);
        return stack;
    }

    /** True when the name or a lore line contains {@code text}, e.g. a placeholder. */
    public boolean uses(String text) {
        if (name != null && name.contains(text)) return true;
        for (String line : lore) {
            if (line.contains(text)) return true;
        }
        return false;
    }
}
