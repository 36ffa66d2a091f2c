/* Stand-in for Baidu Location's com.baidu.location.LocationClientOption: the settings LocationClient reads. */
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;

    public enum LocationMode { Hight_Accuracy }

    boolean openGps, needAddress, needDirect;
    int scanSpan, priority;
    String coorType, addrType, prodName;
    LocationMode mode;

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** The stand-in hands back Android's (WGS84) coordinates whatever is asked: its map and geocoder use the same ones. */
    public void setCoorType(String type) {
        coorType = type;
    }

    public void setAddrType(String type) {
        addrType = type;
    }

    public void setPriority(int p) {
        priority = p;
    }

    /** Below 1000 ms: one fix per start(); otherwise fixes repeat at this interval. */
    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setLocationMode(LocationMode m) {
        mode = m;
    }

    public void setNeedDeviceDirect(boolean need) {
        needDirect = need;
    }

    public void setProdName(String name) {
        prodName = name;
    }
}
