package com.zenronix.jsplugin.model;

/**
 * A centre tab item; "checked" marks the tab shown as selected.
 */
public class NavigationCenterItem extends NavigationItem {
    /**
     * Filled only from JSON; when the key is absent the value is false.
     */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }
}
