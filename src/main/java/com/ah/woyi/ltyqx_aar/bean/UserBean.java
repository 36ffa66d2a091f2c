package com.ah.woyi.ltyqx_aar.bean;

/**
 * The user as the host app hands it over (WeatherListener.getUserInfo()), parsed by fastjson.
 */
public class UserBean {
    /**
     * Keep this name, because fastjson binds the user_id key through setUser_id.
     */
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
