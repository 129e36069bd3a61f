/*
 * Looks up a module's ad setting by guid with a linear scan: the first match wins, and an unknown
 * guid yields null.
 */
package com.wellaren.data;

import java.util.List;

/**
 * The modules' settings, found by module guid.
 */
public final class ModuleSettings {
    private final List<Setting> settings;

    public ModuleSettings(List<Setting> settings) {
        this.settings = settings;
    }

    public Setting getByGuid(String guid) {
        for (Setting setting : settings) {
            // equals is called on the stored Guid, so a null argument simply matches nothing.
            if (setting.Guid.equals(guid))
                return setting;
        }
        return null;
    }

    public static final class Setting {
        public String Guid;
        public boolean IsShowAd;
    }
}
