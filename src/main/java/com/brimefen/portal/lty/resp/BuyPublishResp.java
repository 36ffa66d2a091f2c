/*
 * Flat, string-only record for publishing a listing. It mixes fields for the listing itself (crop,
 * price, quantity, period, area, description, pictures), for the buying and publishing users, and
 * for the client device, plus service_code, key, ticket, version and state. Every member is a
 * private String with a plain getter and setter, and nothing validates, trims or converts, so
 * empty or non-numeric text passes through untouched. It is Serializable with no declared
 * serialVersionUID and has no toString override, so logging it prints only the class name and hash
 * code.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

public class BuyPublishResp implements Serializable {
    /**
     * The quantity, price and period fields are text, so a caller that needs numbers must parse
     * them and handle bad input itself.
     */
    private String buy_num;
    private String buy_period_month;//: 收购周期(月份),

    private String buy_price; //: 期望单价,
    /**
     * The buyer and the publisher each get their own id, name and phone fields. Nothing here
     * copies one set into the other, so each must be set on its own.
     */
    private String buy_user_id;//: 求购人id,
    private String buy_user_name;
    private String buy_user_tel_number;
    private String crops_breed_id;
    private String crops_breed_name;
    private String crops_class_id;
    /**
     * These client fields are plain text like the rest, and no format is enforced on them.
     */
    private String device_id; //设备id
    private String info_area;//: 发布区域,
    private String info_area_address;//: 发布区域具体地址,
    private String info_desc;//: 信息描述,
    /**
     * Upper-case name: with Gson's default naming the JSON key must also be INFO_ID exactly,
     * unlike the lower-case info_id used by BuyInfoQry rows.
     */
    private String INFO_ID;
    private String info_title;//: 标题,
    private String info_type;
    private String key;//: 加密字符串,
    /**
     * Coordinates are strings here, while BuyInfoQry stores them as doubles. Moving values between
     * the two needs Double.parseDouble or String.valueOf, plus a decision about blank text.
     */
    private String latitude;//: 纬度;,
    private String longitude;//: 经度,
    private String os_type; //操作系统类型
    private String os_version; // 操作系统版本号
    /**
     * A single string, not a List, so any set of pictures travels in whatever encoded text form
     * the sender puts here; this class does not split or parse it.
     */
    private String pic_data_list;
    private String pub_user_id;//: 登录用户id,
    private String pub_user_name;//: 用户姓名,
    private String pub_user_tel_number; //发布人电话

    /**
     * The sale fields sit beside the buy fields in one class, so the same object can carry either
     * kind of listing; which ones are filled depends on the caller.
     */
    private String sale_cnt;//: 需求量,
    private String sale_period_month;//: 销售周期,
    private String sale_plant_area;
    private String service_code;
    private String spec;
    private String staff_id;//业务员工号,
    private String state;//: 状态,
    private String terminal_type;
    private String ticket;//: 票证;,
    private String version;


    public String getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(String buy_num) {
        this.buy_num = buy_num;
    }

    public String getBuy_period_month() {
        return buy_period_month;
    }

    public void setBuy_period_month(String buy_period_month) {
        this.buy_period_month = buy_period_month;
    }

    public String getBuy_price() {
        return buy_price;
    }

    public void setBuy_price(String buy_price) {
        this.buy_price = buy_price;
    }

    public String getBuy_user_id() {
        return buy_user_id;
    }

    public void setBuy_user_id(String buy_user_id) {
        this.buy_user_id = buy_user_id;
    }

    public String getBuy_user_name() {
        return buy_user_name;
    }

    public void setBuy_user_name(String buy_user_name) {
        this.buy_user_name = buy_user_name;
    }

    public String getBuy_user_tel_number() {
        return buy_user_tel_number;
    }

    public void setBuy_user_tel_number(String buy_user_tel_number) {
        this.buy_user_tel_number = buy_user_tel_number;
    }

    public String getCrops_breed_id() {
        return crops_breed_id;
    }

    public void setCrops_breed_id(String crops_breed_id) {
        this.crops_breed_id = crops_breed_id;
    }

    public String getCrops_breed_name() {
        return crops_breed_name;
    }

    public void setCrops_breed_name(String crops_breed_name) {
        this.crops_breed_name = crops_breed_name;
    }

    public String getCrops_class_id() {
        return crops_class_id;
    }

    public void setCrops_class_id(String crops_class_id) {
        this.crops_class_id = crops_class_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getInfo_area() {
        return info_area;
    }

    public void setInfo_area(String info_area) {
        this.info_area = info_area;
    }

    public String getInfo_area_address() {
        return info_area_address;
    }

    public void setInfo_area_address(String info_area_address) {
        this.info_area_address = info_area_address;
    }

    public String getInfo_desc() {
        return info_desc;
    }

    public void setInfo_desc(String info_desc) {
        this.info_desc = info_desc;
    }

    public String getINFO_ID() {
        return INFO_ID;
    }

    public void setINFO_ID(String INFO_ID) {
        this.INFO_ID = INFO_ID;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getInfo_type() {
        return info_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    /**
     * Returns the stored text unchanged; this class never produces or checks it.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Accepts any text, including values that would not parse as a number.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getPic_data_list() {
        return pic_data_list;
    }

    public void setPic_data_list(String pic_data_list) {
        this.pic_data_list = pic_data_list;
    }

    public String getPub_user_id() {
        return pub_user_id;
    }

    public void setPub_user_id(String pub_user_id) {
        this.pub_user_id = pub_user_id;
    }

    public String getPub_user_name() {
        return pub_user_name;
    }

    public void setPub_user_name(String pub_user_name) {
        this.pub_user_name = pub_user_name;
    }

    public String getPub_user_tel_number() {
        return pub_user_tel_number;
    }

    public void setPub_user_tel_number(String pub_user_tel_number) {
        this.pub_user_tel_number = pub_user_tel_number;
    }

    public String getSale_cnt() {
        return sale_cnt;
    }

    public void setSale_cnt(String sale_cnt) {
        this.sale_cnt = sale_cnt;
    }

    public String getSale_period_month() {
        return sale_period_month;
    }

    public void setSale_period_month(String sale_period_month) {
        this.sale_period_month = sale_period_month;
    }

    public String getSale_plant_area() {
        return sale_plant_area;
    }

    public void setSale_plant_area(String sale_plant_area) {
        this.sale_plant_area = sale_plant_area;
    }

    public String getService_code() {
        return service_code;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTerminal_type() {
        return terminal_type;
    }

    public void setTerminal_type(String terminal_type) {
        this.terminal_type = terminal_type;
    }

    /**
     * Stored and returned as given; no encoding or decoding happens here.
     */
    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Like every setter here, this overwrites without checks, so passing null simply clears the
     * field.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
