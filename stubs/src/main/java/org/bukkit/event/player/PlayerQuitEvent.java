/* Stand-in for the Paper server API. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {
    private final Player player;

    /**
     * Ignores quitMessage, which the real event keeps and exposes.
     */
    public PlayerQuitEvent(Player who, String quitMessage) { player = who; }
    public Player getPlayer() { return player; }
}
