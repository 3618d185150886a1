/*
 * Reads one menu file: a layout of up to six lines of nine symbols, a title, and the items that
 * the symbols stand for, all in the section that holds the layout. An item whose material the
 * server does not know is logged and skipped, so one typo does not cost the whole menu. render
 * paints every item into the slots its symbol takes; the menu class then overwrites the slots it
 * draws itself.
 */
package net.beltaza.mobtoggle.lib.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The layout, title and items of one menu file.
 */
public final class MenuConfig {

    /** A chest has nine slots a row. */
    static final int WIDTH = 9;

    /** The layout lines; a slot beyond a short line is empty. */
    public record Layout(List<String> lines) {

        /** Every slot the symbol stands in, row by row. */
        public List<Integer> slotsOf(char symbol) {
            List<Integer> slots = new ArrayList<>();
            for (int row = 0; row < lines.size(); row++) {
                String line = lines.get(row);
                for (int col = 0; col < Math.min(WIDTH, line.length()); col++) {
                    if (line.charAt(col) == symbol) slots.add(row * WIDTH + col);
                }
            }
            return slots;
        }

        /** The symbol in this slot, or a space for an empty one. */
        char at(int slot) {
            int row = slot / WIDTH;
            int col = slot % WIDTH;
            if (slot < 0 || row >= lines.size() || col >= lines.get(row).length()) return ' ';
            return lines.get(row).charAt(col);
        }
    }

    private final String title;
    private final Layout layout;
    /** By id, in file order. */
    private final Map<String, ItemSpec> items;

    private MenuConfig(String title, Layout layout, Map<String, ItemSpec> items) {
        this.title = title;
        this.layout = layout;
        this.items = items;
    }

    /** Reads {@code layoutPath} and the title and items beside it. */
    public static MenuConfig load(YamlConfiguration yaml, String layoutPath, Logger logger) {
        int dot = layoutPath.lastIndexOf('.');
        String base = dot < 0 ? "" : layoutPath.substring(0, dot + 1);

        List<String> lines = yaml.getStringList(layoutPath);
        // A chest holds six rows at most.
        Layout layout = new Layout(List.copyOf(lines.subList(0, Math.min(6, lines.size()))));

        Map<String, ItemSpec> items = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection(base + "items");
        for (String id : section == null ? List.<String>of() : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(id);
            if (entry == null) continue;
            String symbol = entry.getString("symbol", "");
            Material material = Material.matchMaterial(entry.getString("material", ""));
            if (material == null) {
                logger.warning(base + "items." + id + ": `" + entry.getString("material") + "` is not a"
                        + " material this Minecraft version knows - the item is skipped.");
                continue;
            }
            items.put(id, new ItemSpec(symbol.isEmpty() ? ' ' : symbol.charAt(0),
                    material, entry.getString("name"), entry.getStringList("lore"), entry.getString("action")));
        }
        return new MenuConfig(yaml.getString(base + "title", ""), layout, items);
    }

    public String title() {
        return title;
    }

    public int rows() {
        return layout.lines().size();
    }

    public Layout layout() {
        return layout;
    }

    /** The item with this id, or {@code null}. */
    public ItemSpec item(String id) {
        return items.get(id);
    }

    /** The action of the item whose symbol stands in the slot, or {@code null}. */
    public String actionAt(int slot) {
        ItemSpec spec = bySymbol(layout.at(slot));
        return spec == null ? null : spec.action();
    }

    /** Puts every item the layout uses into its slots. */
    public void render(Inventory inventory, Map<String, String> values) {
        for (ItemSpec spec : items.values()) {
            for (int slot : layout.slotsOf(spec.symbol())) {
                ItemStack stack = spec.build(values);
                inventory.setItem(slot, stack.getType().isAir() ? null : stack);
            }
        }
    }

    private ItemSpec bySymbol(char symbol) {
        for (ItemSpec spec : items.values()) {
            if (spec.symbol() == symbol) return spec;
        }
        return null;
    }
}
