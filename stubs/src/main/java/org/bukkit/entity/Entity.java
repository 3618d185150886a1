/* Stand-in for the Paper server API. */
package org.bukkit.entity;

import java.util.*;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    List<Entity> getNearbyEntities(double x, double y, double z);
    EntityScheduler getScheduler();
}
