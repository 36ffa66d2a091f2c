/*
 * Holds a configuration response made of two trees: dictionary entries (ParamData holding CodeItem
 * rows) and crop specifications (SpecData holding CropsSpec holding SpecList). The nested classes
 * are static, so their instances stand alone and serialize without a parent object. CodeItem can
 * be sorted by its code. Each toString builds its text by calling the list toString of its
 * children, so printing one node prints everything beneath it.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

public class ConfigResp implements Serializable {

    /**
     * Holds the value "Y" for testing has_new. Write HAS_NEW_Y.equals(has_new) rather than the
     * reverse, so that a null has_new yields false instead of throwing.
     */
    public static final String HAS_NEW_Y = "Y";

    private String has_new;
    private List<ParamData> param_data_list;
    private List<SpecData> spec_data_list;

    public List<SpecData> getSpec_data_list() {
        return spec_data_list;
    }

    public void setSpec_data_list(List<SpecData> spec_data_list) {
        this.spec_data_list = spec_data_list;
    }

    /**
     * Static accessor that returns the same constant, so callers get identical results through
     * either route.
     */
    public static String getHasNewY() {
        return HAS_NEW_Y;
    }

    public String getHas_new() {
        return has_new;
    }

    public void setHas_new(String has_new) {
        this.has_new = has_new;
    }

    public List<ParamData> getParam_data_list() {
        return param_data_list;
    }

    public void setParam_data_list(List<ParamData> param_data_list) {
        this.param_data_list = param_data_list;
    }

    /**
     * Prints only has_new and param_data_list; spec_data_list is left out, so logged configs do
     * not show the spec tree.
     */
    @Override
    public String toString() {
        return "ConfigResp{" +
                "has_new='" + has_new + '\'' +
                ", param_data_list=" + param_data_list +
                '}';
    }

    public static class ParamData implements Serializable {
        private String dic_code;
        private List<CodeItem> dic_code_item_list;
        private String dic_name;
        /**
         * A primitive boolean, so it is false when the JSON has no such key or the object is built
         * with new. The String fields, by contrast, default to null.
         */
        private boolean userDefined;

        public String getDic_code() {
            return dic_code;
        }

        public void setDic_code(String dic_code) {
            this.dic_code = dic_code;
        }

        public List<CodeItem> getDic_code_item_list() {
            return dic_code_item_list;
        }

        public void setDic_code_item_list(List<CodeItem> dic_code_item_list) {
            this.dic_code_item_list = dic_code_item_list;
        }

        public String getDic_name() {
            return dic_name;
        }

        public void setDic_name(String dic_name) {
            this.dic_name = dic_name;
        }

        public boolean isUserDefined() {
            return userDefined;
        }

        public void setUserDefined(boolean userDefined) {
            this.userDefined = userDefined;
        }


        /**
         * Prints the nested CodeItem list through each item's own toString, so one call shows the
         * whole dictionary entry.
         */
        @Override
        public String toString() {
            return "ParamData{" +
                    "dic_code='" + dic_code + '\'' +
                    ", dic_code_item_list=" + dic_code_item_list +
                    ", dic_name='" + dic_name + '\'' +
                    ", userDefined=" + userDefined +
                    '}';
        }
    }

    public static class CodeItem implements Serializable, Comparable<CodeItem> {
        private String item_code;
        private String item_texts;
        private String item_e_code;

        public String getItem_code() {
            return item_code;
        }

        public void setItem_code(String item_code) {
            this.item_code = item_code;
        }

        public String getItem_texts() {
            return item_texts;
        }

        public void setItem_texts(String item_texts) {
            this.item_texts = item_texts;
        }

        public String getItem_e_code() {
            return item_e_code;
        }

        public void setItem_e_code(String item_e_code) {
            this.item_e_code = item_e_code;
        }

        @Override
        public String toString() {
            return "CodeItem{" +
                    "item_code='" + item_code + '\'' +
                    ", item_texts='" + item_texts + '\'' +
                    ", item_e_code='" + item_e_code + '\'' +
                    '}';
        }

        /**
         * Orders by String comparison of item_code, not by number: "10" sorts before "9" because
         * '1' < '9'. A null item_code on either side throws NullPointerException, so every item
         * needs a code before the list is sorted.
         */
        @Override
        public int compareTo(CodeItem codeItem) {
            return this.item_code.compareTo(codeItem.item_code);
        }
    }

    /**
     * Top of the spec tree: one crop with its id and name, holding CropsSpec groups, each of which
     * holds SpecList entries.
     */
    public static class SpecData implements Serializable {
        private String crops_id;
        private String crops_name;
        private List<CropsSpec> crops_spec;

        public String getCrops_id() {
            return crops_id;
        }

        public void setCrops_id(String crops_id) {
            this.crops_id = crops_id;
        }

        public String getCrops_name() {
            return crops_name;
        }

        public void setCrops_name(String crops_name) {
            this.crops_name = crops_name;
        }

        public List<CropsSpec> getCrops_spec() {
            return crops_spec;
        }

        public void setCrops_spec(List<CropsSpec> crops_spec) {
            this.crops_spec = crops_spec;
        }

        @Override
        public String toString() {
            return "SpecData{" +
                    "crops_id='" + crops_id + '\'' +
                    ", crops_name='" + crops_name + '\'' +
                    ", crops_spec=" + crops_spec +
                    '}';
        }
    }

    /**
     * Middle level of the spec tree: a named sort group under a crop, containing its SpecList
     * entries.
     */
    public static class CropsSpec implements Serializable {
        private String crops_sort_name;
        private List<SpecList> spec_list;


        public String getCrops_sort_name() {
            return crops_sort_name;
        }

        public void setCrops_sort_name(String crops_sort_name) {
            this.crops_sort_name = crops_sort_name;
        }

        public List<SpecList> getSpec_list() {
            return spec_list;
        }

        public void setSpec_list(List<SpecList> spec_list) {
            this.spec_list = spec_list;
        }

        @Override
        public String toString() {
            return "CropsSpec{" +
                    "crops_sort_name='" + crops_sort_name + '\'' +
                    ", spec_list=" + spec_list +
                    '}';
        }
    }

    /**
     * Leaf level of the spec tree: one spec with its id, name and value, all kept as text.
     */
    public static class SpecList implements Serializable{
        private String spec_id;
        private String spec_name;
        private String spec_value;


        public String getSpec_id() {
            return spec_id;
        }

        public void setSpec_id(String spec_id) {
            this.spec_id = spec_id;
        }

        public String getSpec_name() {
            return spec_name;
        }

        public void setSpec_name(String spec_name) {
            this.spec_name = spec_name;
        }

        public String getSpec_value() {
            return spec_value;
        }

        public void setSpec_value(String spec_value) {
            this.spec_value = spec_value;
        }

        @Override
        public String toString() {
            return "SpecList{" +
                    "spec_id='" + spec_id + '\'' +
                    ", spec_name='" + spec_name + '\'' +
                    ", spec_value='" + spec_value + '\'' +
                    '}';
        }

    }
}
