/*
 * Stand-in for the Paper server API, with its own constructor and no click types or actions. A raw
 * slot past the top inventory is slot (rawSlot - top size) of the bottom one.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    private int topSize() { return view.getTopInventory().getSize(); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return rawSlot < topSize() ? rawSlot : rawSlot - topSize(); }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        if (rawSlot < topSize()) return view.getTopInventory();
        return rawSlot < topSize() + view.getBottomInventory().getSize() ? view.getBottomInventory() : null;
    }

    public Inventory getInventory() { return view.getTopInventory(); }
    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
