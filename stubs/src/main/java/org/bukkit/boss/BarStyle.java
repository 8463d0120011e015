// Stand-in for the server API (no registry here serves it): the style of a boss bar.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
