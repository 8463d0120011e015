// Stand-in for the server API (no registry here serves it): what completes a command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Null asks the server for its own suggestions: the names of the online players. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
