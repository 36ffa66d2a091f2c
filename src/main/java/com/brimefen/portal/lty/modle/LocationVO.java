/*
 * Carries a location that is handed to a web page through serialization. The class has only
 * setters, so its fields are written here and read only by the serializer.
 */
package com.brimefen.portal.lty.modle;

/**
 * 传给网页的位置，Gson序列化为 {"longitude","latitude","address"}
 */
public class LocationVO {

    private String longitude;
    private String latitude;
    private String address;

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Despite the spelling of the method name, this sets the latitude field.
     */
    public void setLantitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
