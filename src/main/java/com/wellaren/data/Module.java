/*
 * Holds one module's config fields, filled directly by Config; ForumManager builds a forum
 * account's requests on the module's url.
 */
package com.wellaren.data;

/**
 * A module of the app: a web module (type "Web") holds its Web, a forum module (type "Forum")
 * the URL of its forum.
 */
public final class Module {
    public long id;
    public String guid;
    public String title;
    public String type;
    public String url;
    public Web web;

    public String getGuid() {
        return guid;
    }
}
