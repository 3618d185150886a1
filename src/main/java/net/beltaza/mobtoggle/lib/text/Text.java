/*
 * Text helpers shared by messages, menus and placeholders. apply fills %key% placeholders from a
 * map, chat turns & colour codes into the section codes the client shows, lore does that for each
 * line, and actionBar sends coloured text above the player's hotbar instead of into chat.
 */
package net.beltaza.mobtoggle.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Placeholders, colour codes and the action bar.
 */
public final class Text {

    private Text() {}

    /** Replaces every {@code %key%} with its value; unknown placeholders stay as they are. */
    public static String apply(String text, Map<String, String> values) {
        // A missing text stays missing, so callers can still tell "not set" from "empty".
        if (text == null || values == null) return text;
        for (Map.Entry<String, String> value : values.entrySet()) {
            text = text.replace("%" + value.getKey() + "%", value.getValue());
        }
        return text;
    }

    /** {@code &a} and friends become the section codes the client understands. */
    public static String chat(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    /** {@link #chat} for every line. */
    public static List<String> lore(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(chat(line));
        return out;
    }

    /** Shows the coloured text above the hotbar. */
    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(chat(text)));
    }
}
