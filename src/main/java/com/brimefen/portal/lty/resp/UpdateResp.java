/*
 * Describes one available install package for an update check: id, version, size, date, changelog,
 * download address and a forced-update flag. The fields are public and also have getters and
 * setters, so values can be set either way with the same effect.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

public class UpdateResp implements Serializable {
    public String portal_id;            //软件包id
    /**
     * A boxed Double, so it can be null; unboxing a null into a double throws
     * NullPointerException.
     */
    public Double file_size;            //包的大小
    public String portal_update_log;    //更新日志
    /**
     * A string flag, so a forced-update test compares with "1"; any other value, null included,
     * fails it.
     */
    public String portal_force_update;  //0 不强制更新，1 强制更新
    public String portal_version;       //安装包版本号
    public String portal_date;          //日期
    public String pkg_url;              //网络地址

    public String getPortal_id() {
        return portal_id;
    }

    public void setPortal_id(String portal_id) {
        this.portal_id = portal_id;
    }

    public Double getFile_size() {
        return file_size;
    }

    public void setFile_size(Double file_size) {
        this.file_size = file_size;
    }

    public String getPortal_update_log() {
        return portal_update_log;
    }

    public void setPortal_update_log(String portal_update_log) {
        this.portal_update_log = portal_update_log;
    }

    public String getPortal_force_update() {
        return portal_force_update;
    }

    public void setPortal_force_update(String portal_force_update) {
        this.portal_force_update = portal_force_update;
    }

    public String getPortal_version() {
        return portal_version;
    }

    public void setPortal_version(String portal_version) {
        this.portal_version = portal_version;
    }

    public String getPortal_date() {
        return portal_date;
    }

    public void setPortal_date(String portal_date) {
        this.portal_date = portal_date;
    }

    public String getPkg_url() {
        return pkg_url;
    }

    public void setPkg_url(String pkg_url) {
        this.pkg_url = pkg_url;
    }
}
