/* Stand-in for Baidu Map's com.baidu.mapapi.search.core.PoiInfo: a named place (Parcelable, it travels in ReverseGeoCodeResult). */
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo implements Parcelable {
    public String name;
    public String address;
    public LatLng location;

    public PoiInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
        out.writeParcelable(location, flags);
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            PoiInfo p = new PoiInfo();
            p.name = in.readString();
            p.address = in.readString();
            p.location = in.readParcelable(LatLng.class.getClassLoader());
            return p;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
