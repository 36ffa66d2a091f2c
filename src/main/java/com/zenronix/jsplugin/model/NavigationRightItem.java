/*
 * Gson-mapped navigation item adding two image URLs to the fields inherited from NavigationItem.
 */
package com.zenronix.jsplugin.model;

import com.google.gson.annotations.SerializedName;

public class NavigationRightItem extends NavigationItem {
    /**
     * The JSON keys, not the field names, must match what the page sends; "selectImage" fills the
     * pressed URL.
     */
    @SerializedName("selectImage")
    private String pressedImageUrl;

    @SerializedName("deSelectImage")
    private String defaultImageUrl;

    public String getPressedImageUrl() {
        return pressedImageUrl;
    }

    public void setPressedImageUrl(String pressedImageUrl) {
        this.pressedImageUrl = pressedImageUrl;
    }

    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }
}
