/*
 * Records one crop entry of a user: crop class and breed ids and names, planted area, yield and
 * planting date, all as Strings stored and returned unchanged by the accessors.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

public class MyCropsInfoResp implements Serializable {

    private String user_crops_id;
    private String crops_class_id;  //作物类别id
    private String crops_class_name; //作物类别名
    /**
     * plant_area and mu_yield are text, so a total output figure needs parsing first, e.g. "2.5"
     * and "400" give 2.5 × 400 = 1000.0 once converted with Double.parseDouble.
     */
    private String plant_area;  //种植面积
    private String mu_yield; //亩产
    /**
     * state_date is kept as an unparsed String; no format is enforced here.
     */
    private String state_date;	//种植时间
    /**
     * Breed id and name sit beside the class id and name; nothing here checks that a breed belongs
     * to the class it is stored with.
     */
    private String crops_breed_id;//作物品种id
    private String crops_breed_name;//作物品种名

    public String getUser_crops_id() {
        return user_crops_id;
    }

    public void setUser_crops_id(String user_crops_id) {
        this.user_crops_id = user_crops_id;
    }

    public String getCrops_class_id() {
        return crops_class_id;
    }

    public void setCrops_class_id(String crops_class_id) {
        this.crops_class_id = crops_class_id;
    }

    public String getCrops_class_name() {
        return crops_class_name;
    }

    public void setCrops_class_name(String crops_class_name) {
        this.crops_class_name = crops_class_name;
    }

    public String getPlant_area() {
        return plant_area;
    }

    public void setPlant_area(String plant_area) {
        this.plant_area = plant_area;
    }

    public String getMu_yield() {
        return mu_yield;
    }

    public void setMu_yield(String mu_yield) {
        this.mu_yield = mu_yield;
    }

    public String getState_date() {
        return state_date;
    }

    public void setState_date(String state_date) {
        this.state_date = state_date;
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
}
