package com.ah.woyi.ltyqx_aar.bean;

/**
 * The selected area as the host app hands it over (WeatherListener.getAreaInfo(1)), parsed by
 * fastjson.
 */
public class AreaBean {
    private String province;
    private String city;
    /**
     * The underscored names are kept as they are; renaming a getter or setter changes the JSON key
     * that fastjson binds to.
     */
    private String area_name;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
