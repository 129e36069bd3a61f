/*
 * Parses the config JSON text once, in the constructor, into a theme, an ordered list of modules
 * and a list of per-module settings, all exposed as final fields. Required keys are read with get
 * methods, so a missing theme colour, module id, guid, title or type, or a missing settings array,
 * throws JSONException. Only a module's url and its web block are optional.
 */
package com.wellaren.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's config: its theme, its modules and the modules' settings.
 */
public final class Config {
    public final Theme theme = new Theme();
    public final List<Module> modules = new ArrayList<Module>();
    public final List<ModuleSettings.Setting> moduleSettings = new ArrayList<ModuleSettings.Setting>();

    public Config(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject themeJson = root.getJSONObject("theme");
        theme.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
        theme.ActionBarBgColor = themeJson.getString("ActionBarBgColor");

        JSONArray modulesJson = root.getJSONArray("modules");
        for (int i = 0; i < modulesJson.length(); i++) {
            JSONObject moduleJson = modulesJson.getJSONObject(i);
            Module module = new Module();
            module.id = moduleJson.getLong("id");
            module.guid = moduleJson.getString("guid");
            module.title = moduleJson.getString("title");
            module.type = moduleJson.getString("type");
            // The null fallback keeps url null when the key is absent, rather than turning it into
            // an empty string.
            module.url = moduleJson.optString("url", null);
            JSONObject webJson = moduleJson.optJSONObject("web");
            if (webJson != null)
                module.web = new Web(webJson.getString("type"), webJson.getString("data"));
            modules.add(module);
        }

        JSONArray settingsJson = root.getJSONArray("moduleSettings");
        for (int i = 0; i < settingsJson.length(); i++) {
            JSONObject settingJson = settingsJson.getJSONObject(i);
            ModuleSettings.Setting setting = new ModuleSettings.Setting();
            // ModuleSettings.getByGuid later matches settings to modules by this Guid.
            setting.Guid = settingJson.getString("Guid");
            setting.IsShowAd = settingJson.getBoolean("IsShowAd");
            moduleSettings.add(setting);
        }
    }

    public static final class Theme {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
