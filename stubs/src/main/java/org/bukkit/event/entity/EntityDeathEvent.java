/* Stand-in for the Paper server API: drops are ignored. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends Event {
    private final LivingEntity entity;

    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) { this.entity = entity; }
    public LivingEntity getEntity() { return entity; }
}
