/*
 * Models the home page market configuration as a three-level tree. Each config has a code, a name
 * and a list of crop entries, and each crop entry has a list of labelled info values. Every field
 * is read-only through getters, and config_code is what tells a price quote apart from a
 * broadcast.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

/**
 * 首页行情配置：config_code "CODE124"为价格行情，其余为播报
 */
public class HPConfigResp extends BaseModel {

    private String config_code;
    private String config_name;
    private List<ConfigContent> config_content;

    public String getConfig_code() {
        return config_code;
    }

    public String getConfig_name() {
        return config_name;
    }

    public List<ConfigContent> getConfig_content() {
        return config_content;
    }

    public static class ConfigContent extends BaseModel {
        private String crop_name;
        private List<CropInfo> crop_info;

        public String getCrop_name() {
            return crop_name;
        }

        public List<CropInfo> getCrop_info() {
            return crop_info;
        }
    }

    /**
     * info_code: total、max、min 或 hint
     */
    public static class CropInfo extends BaseModel {
        /**
         * info_value is kept as a string, so any numeric value must be parsed by the caller.
         */
        private String info_code;
        private String info_name;
        private String info_value;

        public String getInfo_code() {
            return info_code;
        }

        public String getInfo_name() {
            return info_name;
        }

        public String getInfo_value() {
            return info_value;
        }
    }
}
