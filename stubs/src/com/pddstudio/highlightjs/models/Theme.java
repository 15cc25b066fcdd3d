package com.pddstudio.highlightjs.models;

/**
 * Part of the highlight.js view stand-in (stubs/): the themes the app picks, as page colours.
 */
public enum Theme {
    ATELIER_CAVE_DARK("#19171c", "#e2dfe7"),
    X_CODE("#ffffff", "#000000");

    public final String background;
    public final String text;

    Theme(String background, String text) {
        this.background = background;
        this.text = text;
    }
}
