/*
 * Groups three kinds of machine record, each paired with a response wrapper that holds a String
 * code, a String msg and a list of those records under data. The outer class has no state of its
 * own and only namespaces the nested types, all of which are static, so each can be built without
 * a MyDeviceResp instance. The three record types share equipe_id but otherwise differ in fields,
 * and no common supertype beyond BaseModel ties them together, so code handling them treats each
 * kind separately.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

public class MyDeviceResp {

    /**
     * 村村通机具
     */
    public static class CCDevice extends BaseModel{

        /**
         * All five fields are Strings; equipe_area and address are separate values and nothing
         * here relates one to the other.
         */
        private String equipe_id;
        private String equipe_name;
        private String equipe_area;
        /**
         * is_rent is a String flag, not a boolean, so each caller compares its text.
         */
        private String is_rent;
        private String address;

        public String getEquipe_id() {
            return equipe_id;
        }

        public void setEquipe_id(String equipe_id) {
            this.equipe_id = equipe_id;
        }

        public String getEquipe_name() {
            return equipe_name;
        }

        public void setEquipe_name(String equipe_name) {
            this.equipe_name = equipe_name;
        }

        public String getEquipe_area() {
            return equipe_area;
        }

        public void setEquipe_area(String equipe_area) {
            this.equipe_area = equipe_area;
        }

        public String getIs_rent() {
            return is_rent;
        }

        public void setIs_rent(String is_rent) {
            this.is_rent = is_rent;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }


    /**
     * Wrapper for a list of CCDevice: code and msg are plain Strings with no check here on what
     * code values mean, and data is null until set, with the setter keeping the caller's list by
     * reference.
     */
    public static class CCDResp extends BaseModel{
        private String code;
        private String msg;
        private List<CCDevice> data;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public List<CCDevice> getData() {
            return data;
        }

        public void setData(List<CCDevice> data) {
            this.data = data;
        }
    }


    /**
     * 农机
     */
    public static class NJDevice extends BaseModel{

        private String equipe_id;
        private String equipe_kind_name;
        private String equipe_kind;
        private String equipe_model;
        /**
         * equipe_num is text; a count read from it needs parsing, e.g. Integer.parseInt("3") gives
         * 3.
         */
        private String equipe_num;

        public String getEquipe_id() {
            return equipe_id;
        }

        public void setEquipe_id(String equipe_id) {
            this.equipe_id = equipe_id;
        }

        public String getEquipe_kind_name() {
            return equipe_kind_name;
        }

        public void setEquipe_kind_name(String equipe_kind_name) {
            this.equipe_kind_name = equipe_kind_name;
        }

        public String getEquipe_kind() {
            return equipe_kind;
        }

        public void setEquipe_kind(String equipe_kind) {
            this.equipe_kind = equipe_kind;
        }

        public String getEquipe_model() {
            return equipe_model;
        }

        public void setEquipe_model(String equipe_model) {
            this.equipe_model = equipe_model;
        }

        public String getEquipe_num() {
            return equipe_num;
        }

        public void setEquipe_num(String equipe_num) {
            this.equipe_num = equipe_num;
        }
    }


    /**
     * Same shape as CCDResp but typed for NJDevice, so a wrapper for one kind of record cannot be
     * assigned where the other's is expected.
     */
    public static class NJDResp extends BaseModel{
        private String code;
        private String msg;
        private List<NJDevice> data;

        public List<NJDevice> getData() {
            return data;
        }

        public void setData(List<NJDevice> data) {
            this.data = data;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class HGDevice extends BaseModel{

        private String equipe_id;
        private String equipe_name;
        private String equipe_model;
        /**
         * capacity is an unparsed String; any unit or number inside it is left to the caller.
         */
        private String capacity;

        public String getEquipe_id() {
            return equipe_id;
        }

        public void setEquipe_id(String equipe_id) {
            this.equipe_id = equipe_id;
        }

        public String getEquipe_name() {
            return equipe_name;
        }

        public void setEquipe_name(String equipe_name) {
            this.equipe_name = equipe_name;
        }

        public String getEquipe_model() {
            return equipe_model;
        }

        public void setEquipe_model(String equipe_model) {
            this.equipe_model = equipe_model;
        }

        public String getCapacity() {
            return capacity;
        }

        public void setCapacity(String capacity) {
            this.capacity = capacity;
        }
    }

    /**
     * Same code, msg and data layout as the other two wrappers, typed for HGDevice; its getters
     * and setters hold no logic.
     */
    public static class HGDDResp extends BaseModel{
        private String code;
        private String msg;
        private List<HGDevice> data;

        public List<HGDevice> getData() {
            return data;
        }

        public void setData(List<HGDevice> data) {
            this.data = data;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
