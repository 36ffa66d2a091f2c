/* Stand-in for Baidu Map's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: a point's address, district and nearby places; Parcelable. */
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult implements Parcelable {
    /**
     * Only district is filled, from the first address's sub-locality; Baidu's AddressComponent
     * also carries fields such as province, city and street.
     */
    public static class AddressComponent {
        public String district;
    }

    // The address: the app sets it by reflection under this name (SelectLocationDelegate).
    private String b;
    private LatLng location;
    private final AddressComponent addressDetail = new AddressComponent();
    private List<PoiInfo> poiList;

    ReverseGeoCodeResult(String address, LatLng location, String district, List<PoiInfo> poiList) {
        this.b = address;
        this.location = location;
        this.addressDetail.district = district;
        this.poiList = poiList;
    }

    public String getAddress() {
        return b;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(error.ordinal());
        out.writeString(b);
        out.writeParcelable(location, flags);
        out.writeString(addressDetail.district);
        out.writeTypedList(poiList);
    }

    public static final Creator<ReverseGeoCodeResult> CREATOR = new Creator<ReverseGeoCodeResult>() {
        @Override
        public ReverseGeoCodeResult createFromParcel(Parcel in) {
            ERRORNO e = ERRORNO.values()[in.readInt()];
            ReverseGeoCodeResult r = new ReverseGeoCodeResult(in.readString(), in.readParcelable(LatLng.class.getClassLoader()),
                    in.readString(), in.createTypedArrayList(PoiInfo.CREATOR));
            r.error = e;
            return r;
        }

        @Override
        public ReverseGeoCodeResult[] newArray(int size) {
            return new ReverseGeoCodeResult[size];
        }
    };
}
