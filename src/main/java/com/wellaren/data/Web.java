/*
 * Holds a web module's content as an immutable pair of type and data, both taken from the config's
 * web block.
 */
package com.wellaren.data;

/**
 * The content of a web module: type "Link" holds a URL, any other type HTML.
 */
public final class Web {
    private final String type;
    private final String data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
