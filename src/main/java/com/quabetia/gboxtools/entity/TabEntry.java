/*
 * Immutable pair of a tab's title text and drawable resource id. Both are fixed at construction
 * and only read through the getters.
 */
package com.quabetia.gboxtools.entity;

/**
 * One bottom tab of MainActivity: its title and icon.
 */
public class TabEntry {
    private final String title;
    private final int iconResId;

    public TabEntry(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconResId;
    }
}
