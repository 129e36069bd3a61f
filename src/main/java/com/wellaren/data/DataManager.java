/*
 * Keeps the config's module list and finds a module by a linear scan over ids.
 */
package com.wellaren.data;

import java.util.List;

/**
 * Finds the config's modules by id.
 */
public final class DataManager {
    public final List<Module> modules;

    public DataManager(List<Module> modules) {
        this.modules = modules;
    }

    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.id == id)
                return module;
        }
        return null;
    }

    public Web getWeb(long id) {
        // Throws NullPointerException for an unknown id, and returns null for a module without a
        // web block.
        return getModule(id).web;
    }
}
