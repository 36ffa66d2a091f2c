/*
 * Carries one supply or demand trade listing as a flat set of string fields, each read and written
 * through its own getter and setter. Every value is kept as a String, including prices, rates,
 * counts and coordinates, so callers parse numbers themselves and must cope with null or
 * non-numeric text. The getter names map to snake_case bean properties, e.g. getBuy_num gives
 * buy_num, so each property name matches its field name. Which group applies depends on info_type:
 * per the field notes, the buy_ fields go with type 1 and the sale_ fields with type 2.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

/**
 * Because it implements Serializable and no field is transient, Java serialization writes every
 * field, key and ticket included.
 */
public class SellPublishResp implements Serializable {
    /**
     * Typed String although it is a quantity; the setter takes any text, and a value never set
     * reads back as null.
     */
    private String buy_num;// （求购- 平台类型为1）采购数量
    /**
     * Numeric per its note but held as text, so compare after parsing: as strings "9.5" sorts
     * after "10", because '9' > '1'.
     */
    private String buy_price;// （求购- 平台类型为1）采购价格（数字类型）
    private String buy_rice_rate;// （求购- 平台类型为1）采购出米率（数字类型）
    /**
     * Like the other rates and percentages, the setter does not check that this parses or lies in
     * any range.
     */
    private String buy_water_percent;// （求购- 平台类型为1）采购含水率（数字类型）
    private String crops_breed_id;// 农作物品种id
    private String crops_breed_name;// 农作物品种名称（如：不育系1号，稻，普通大麦）
    private String crops_class_id;// 农作物种类id
    /**
     * The device fields here and os_type, os_version and terminal_type are set independently, and
     * nothing in this class keeps them consistent.
     */
    private String device_id;// 发布终端设备id
    private String info_area;// 发布城市 地区编号（市名称）
    /**
     * Kept separate from info_area, so the two can disagree; neither is derived from the other
     * here.
     */
    private String info_area_address;// 地址：市区+具体地址
    private String info_desc;// 描述
    private String INFO_ID;// 发布信息id
    private String info_title;// 发布信息的标题
    /**
     * Compared as the string code, so a check against "1" or "2" fails for null or any other
     * value, and then neither field group is selected.
     */
    private String info_type;// 信息类型：1-需求，2-供应
    /**
     * Held as an ordinary field with a public getter, so it goes wherever this object's properties
     * are read.
     */
    private String key;// 秘钥
    /**
     * A string such as "30.5" must be parsed before distance math; Double.parseDouble(null) throws
     * NullPointerException.
     */
    private String latitude;// 纬度
    private String longitude;// 经度
    private String os_type;// 设备类型：如Android、iOS
    private String os_version;// 系统版本
    /**
     * A single String rather than a List, so any multi-image structure must be encoded within the
     * text.
     */
    private String pic_data_list;// 图片列表内容
    private String pub_user_id;// 发布者用户id
    private String pub_user_name;// 发布者用户名
    private String pub_user_tel_number;// 发布者用户手机号码
    /**
     * sale_cnt and sale_num carry the same note but are separate fields with separate accessors,
     * and nothing here keeps them equal.
     */
    private String sale_cnt;// （供应- 平台类型为2）在售数量
    private String sale_num;// （供应- 平台类型为2）在售数量
    /**
     * Months as text, so "24" means two years only after parsing to 24 and dividing by 12.
     */
    private String sale_period_month;// 存储年限（月为单位）（数字类型）
    private String sale_plant_area;//（供应- 平台类型为2）种植面积
    private String sale_price;// （供应- 平台类型为2）在售价格（数字类型）
    private String sale_rice_rate;// （供应- 平台类型为2）在售出米率（数字类型）
    /**
     * The contact fields are separate from the pub_user_ fields, so a listing can name a contact
     * other than its publisher; nothing here copies one set into the other.
     */
    private String sale_user_id;// 联系人用户id
    private String sale_user_name;// 联系人用户名
    private String sale_user_tel_number;// 联系人用户手机号码
    private String sale_water_percent;// （供应- 平台类型为2）在售含水率
    private String service_code;// 服务码
    private String spec;// 包装规格规格
    private String staff_id;// 执行人id（员工
    /**
     * Any string is accepted; nothing restricts it to the codes in the note.
     */
    private String state;// 状态：0-删除，1-有效.审核(未审核
    private String terminal_type;// 终端类型：3-android, 4-ios, 9-PC
    private String ticket;// ticket
    /**
     * Version text compared as a string puts "10" before "9", so ordering needs parsing of its
     * parts.
     */
    private String version;// 版本号

    /**
     * Each accessor pair below only reads or replaces one field, with no validation, copying or
     * default; a property never set reads back as null.
     */
    public String getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(String buy_num) {
        this.buy_num = buy_num;
    }

    public String getBuy_price() {
        return buy_price;
    }

    public void setBuy_price(String buy_price) {
        this.buy_price = buy_price;
    }

    public String getBuy_rice_rate() {
        return buy_rice_rate;
    }

    public void setBuy_rice_rate(String buy_rice_rate) {
        this.buy_rice_rate = buy_rice_rate;
    }

    public String getBuy_water_percent() {
        return buy_water_percent;
    }

    public void setBuy_water_percent(String buy_water_percent) {
        this.buy_water_percent = buy_water_percent;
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

    /**
     * Introspector.decapitalize keeps a name whose first two letters are capitals, so this getter
     * maps to bean property INFO_ID, while getInfo_title maps to info_title.
     */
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLatitude() {
        return latitude;
    }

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

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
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

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getSale_rice_rate() {
        return sale_rice_rate;
    }

    public void setSale_rice_rate(String sale_rice_rate) {
        this.sale_rice_rate = sale_rice_rate;
    }

    public String getSale_user_id() {
        return sale_user_id;
    }

    public void setSale_user_id(String sale_user_id) {
        this.sale_user_id = sale_user_id;
    }

    public String getSale_user_name() {
        return sale_user_name;
    }

    public void setSale_user_name(String sale_user_name) {
        this.sale_user_name = sale_user_name;
    }

    public String getSale_user_tel_number() {
        return sale_user_tel_number;
    }

    public void setSale_user_tel_number(String sale_user_tel_number) {
        this.sale_user_tel_number = sale_user_tel_number;
    }

    public String getSale_water_percent() {
        return sale_water_percent;
    }

    public void setSale_water_percent(String sale_water_percent) {
        this.sale_water_percent = sale_water_percent;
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
     * Returned exactly as stored; no expiry or format check happens here.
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
     * Last accessor; adding a field means adding its own getter and setter pair for it to show up
     * as a bean property.
     */
    public void setVersion(String version) {
        this.version = version;
    }


}
