// Stand-in for the server API (no registry here serves it): the statistics the plug-in reads.
package org.bukkit;

public enum Statistic {
    PLAYER_KILLS
}
