/*
 * Draws the switch grid for one viewer from the shared MenuConfig and flips a switch when its slot
 * is clicked. draw() first renders the configured layout with placeholder values. It then
 * overwrites each switch's slots with an icon showing the viewer's state, or with the filler when
 * the switch is turned off. A click is mapped to an action by slot: "close" closes the inventory,
 * and a switch id goes through the same checks as the command before the menu repaints.
 */
package net.beltaza.mobtoggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.mobtoggle.lib.gui.ItemSpec;
import net.beltaza.mobtoggle.lib.gui.Menu;
import net.beltaza.mobtoggle.lib.gui.MenuConfig;
import net.beltaza.mobtoggle.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * {@code /mobtoggle} with no arguments: the switch grid, built from
 * menu-mobtoggle.yml. Clicking a switch flips it and repaints the menu.
 */
public final class MobToggleMenu extends Menu {

    private final MobTogglePlugin plugin;
    private final MenuConfig config;

    public MobToggleMenu(Player player, MobTogglePlugin plugin) {
        super(player);
        this.plugin = plugin;
        // The config is captured once, so a reload does not change a menu that is already open.
        this.config = plugin.menuConfig();
    }

    @Override
    protected String title() {
        return Text.apply(config.title(), werte());
    }

    @Override
    protected int rows() {
        return config.rows();
    }

    /**
     * Rebuilt on every draw so the hidden and blocking counts are current.
     */
    private Map<String, String> werte() {
        Map<String, String> values = new HashMap<>();
        values.put("player", viewer.getName());
        values.put("radius", String.valueOf((int) plugin.radius()));
        values.put("hidden", String.valueOf(plugin.watch().hiddenCount(viewer.getUniqueId())));
        values.put("blocking", String.valueOf(plugin.watch().blockerCount()));
        values.put("interval", String.valueOf(plugin.interval()));
        return values;
    }

    @Override
    protected void draw() {
        Map<String, String> values = werte();
        // The base layout is painted first; the switch icons drawn afterwards replace whatever it
        // put in their slots.
        config.render(getInventory(), values);
        for (Switch sw : Switch.values()) {
            ItemSpec spec = config.item(sw.id());
            if (spec == null) {
                continue;
            }
            if (!plugin.switchEnabled(sw)) {
                hintergrund(spec);
                continue;
            }
            boolean on = plugin.on(sw, viewer);
            // Ohne %status% im Icon werden die Zustandszeilen angehaengt;
            // mit %status% bleibt das Icon, wie es konfiguriert ist.
            boolean ownFeedback = spec.uses("%status%");
            Map<String, String> icon = new HashMap<>(values);
            icon.put("status", plugin.status(on));
            for (int slot : config.layout().slotsOf(spec.symbol())) {
                // A fresh stack is built for each slot because mitStatuszeilen changes its meta.
                ItemStack stack = spec.build(icon);
                if (!ownFeedback) {
                    stack = mitStatuszeilen(stack, on);
                }
                getInventory().setItem(slot, stack);
            }
        }
    }

    /** Hangs the state-lore lines under the item's lore. */
    private ItemStack mitStatuszeilen(ItemStack stack, boolean on) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack;
        }
        // The lore list is copied before lines are appended to it.
        List<String> lore = meta.getLore() != null ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.addAll(Text.lore(plugin.stateLore(on)));
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /** A switch this server does not offer shows the filler, or nothing. */
    private void hintergrund(ItemSpec removed) {
        ItemSpec filler = config.item("filler");
        for (int slot : config.layout().slotsOf(removed.symbol())) {
            // With no filler configured, or a filler of air, the slot is emptied.
            ItemStack block = filler == null ? null : filler.build();
            getInventory().setItem(slot, block == null || block.getType().isAir() ? null : block);
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory are ignored.
        if (!clickedTopInventory(event)) {
            return;
        }
        String action = config.actionAt(event.getSlot());
        if (action == null) {
            return;
        }
        if ("close".equals(action)) {
            viewer.closeInventory();
            return;
        }
        Switch sw = Switch.byId(action);
        if (sw == null) {
            return;
        }
        flip(sw);
    }

    private void flip(Switch sw) {
        if (!plugin.switchEnabled(sw)) {
            plugin.message(viewer, "switch-off", Map.of("switch", plugin.switchName(sw)));
            plugin.cue(viewer, "deny");
            return;
        }
        boolean next = !plugin.on(sw, viewer);
        plugin.set(sw, viewer, next);
        plugin.message(viewer, next ? "enabled" : "disabled", Map.of("switch", plugin.switchName(sw)));
        plugin.cue(viewer, "success");
        // Repaints so the icon and the status lore show the new state.
        refresh();
    }
}
