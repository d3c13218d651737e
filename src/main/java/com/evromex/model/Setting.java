package com.evromex.model;

/**
 * One row of the settings list: icon URL, name and value text. opt picks the row's control: 1
 * shows the value text, 2 a switch and 3 an arrow.
 */
public class Setting {
    private final String icon;
    private final String name;
    private final String field;
    private final int opt;

    public Setting(String icon, String name, String field, int opt) {
        this.icon = icon;
        this.name = name;
        this.field = field;
        this.opt = opt;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getField() {
        return field;
    }

    public int getOpt() {
        return opt;
    }
}
