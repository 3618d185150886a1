/* Stand-in for the Paper server API: no HandlerList. */
package org.bukkit.event;

public abstract class Event {
}
