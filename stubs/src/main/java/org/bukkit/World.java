/* Stand-in for the Paper server API: id and name only. */
package org.bukkit;

import java.util.UUID;

public interface World {
    UUID getUID();
    String getName();
}
