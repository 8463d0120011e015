// Stand-in for the server API (no registry here serves it): the colour of a boss bar.
package org.bukkit.boss;

public enum BarColor {
    PURPLE
}
