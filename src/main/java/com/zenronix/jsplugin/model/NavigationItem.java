package com.zenronix.jsplugin.model;

/**
 * Gson model for a toolbar item set by page script ("text", "textColor"); sent back to the page
 * when the item is tapped.
 */
public class NavigationItem {
    /**
     * Field names must match the JSON keys, since Gson maps them by name.
     */
    private String text;
    private String textColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }
}
