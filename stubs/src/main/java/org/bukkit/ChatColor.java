// Stand-in for the server API (no registry here serves it): colour codes in chat and on screen.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {}

    /** Turns altColorChar into § where it stands before a colour or format code (0-9, a-f, k-o, r, x). */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orxA-FK-ORX])", "§$1");
    }
}
