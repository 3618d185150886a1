/* Stand-in for the Paper server API. */
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    boolean isOnline();
    void hideEntity(Plugin plugin, Entity entity);
    void showEntity(Plugin plugin, Entity entity);
    boolean canSee(Entity entity);
    void playSound(Location location, String sound, float volume, float pitch);
    Spigot spigot();

    class Spigot {
        /**
         * Sends nothing, where a real server shows the message.
         */
        public void sendMessage(ChatMessageType position, BaseComponent... components) {}
    }
}
