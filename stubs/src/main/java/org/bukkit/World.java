// Stand-in for the server API (no registry here serves it): a world, known by its name.
package org.bukkit;

public interface World {
    String getName();
}
