/* Stand-in for Baidu Location's com.baidu.location.BDLocation: a fix built from an android.location.Location, plus the address Geocoder found. */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeCacheLocation = 65;

    private final Location fix;
    private String addrStr, province, city, district;

    public BDLocation(Location fix) {
        this.fix = fix;
    }

    void setAddress(Address a) {
        province = a.getAdminArea();
        city = a.getLocality();
        district = a.getSubLocality();
        addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Only 61 or 161 can come back here, picked by the fix's provider; Baidu's SDK also reports
     * failure codes such as 62, 63 or 167, which this stub never gives.
     */
    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return fix.getAccuracy();
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return fix.getSpeed() * 3.6f;
    }

    public int getSatelliteNumber() {
        return fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }
}
