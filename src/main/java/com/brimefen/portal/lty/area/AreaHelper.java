/*
 * Holds the region hierarchy in three lists, one each for provinces, cities and districts, backed
 * by a JSON file under AREA_FILE_PATH. saveAllToFile replaces the file with fresh JSON and
 * rebuilds the lists from that JSON. findAllFromFile rebuilds the lists from the stored file. The
 * getters serve from memory and reload the file when a list is empty or, for cities and districts,
 * when no entry matches the parent code. Records whose level is not one of the three codes are
 * dropped.
 */
package com.brimefen.portal.lty.area;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.modle.Area;
import com.brimefen.portal.lty.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.FileUtils;

/**
 * Description     :地区工具类
 */
public class AreaHelper {

    private static AreaHelper areaHelper;

    public static AreaHelper getInstance() {
        if (areaHelper == null) {
            synchronized (AreaHelper.class) {
                if (areaHelper == null) {
                    areaHelper = new AreaHelper();
                }
            }
        }
        return areaHelper;
    }

    //省级
    public static final String LEVEL_PROVINCE = "001";
    //地级市
    public static final String LEVEL_CITY = "002";
    //县级或区
    public static final String LEVEL_DISTRICT = "003";

    private AreaHelper() {

    }

    /**
     * Only the two loaders fill these lists, and they clear all three first, so a reload replaces
     * the contents rather than appending.
     */
    private List<Area> provinceList = new ArrayList<>();
    private List<Area> cityList = new ArrayList<>();
    private List<Area> districtList = new ArrayList<>();

    /**
     * 保存所有地区数据到文件
     *
     * @param json
     */
    public void saveAllToFile(String json) {
        //删除掉原来的"地区文件"，再把最新的数据写入
        File file = new File(Constants.AREA_FILE_PATH, "area.json");
        if (file.exists()) {
            FileUtil.deleteFile(file);
        }

        // The file is written before parsing. If Gson throws below, the exception reaches the
        // caller and the lists keep their old contents, but the file already holds the new text.
        FileUtils.saveFileCache(json.getBytes(), Constants.AREA_FILE_PATH, "area.json");

        Type listType = new TypeToken<List<Area>>() {
        }.getType();

        List<Area> list = new Gson().fromJson(json, listType);

        provinceList.clear();
        cityList.clear();
        districtList.clear();
        // JSON that parses to null or to an empty array leaves all three lists empty.
        if (list == null || list.isEmpty()) return;
        // Example: an item with level "002" goes to cityList; one with level "004" or a null level
        // goes nowhere.
        for (Area area : list) {
            String level = area.getLevel();
            if (LEVEL_PROVINCE.equals(level)) {
                provinceList.add(area);
            } else if (LEVEL_CITY.equals(level)) {
                cityList.add(area);
            } else if (LEVEL_DISTRICT.equals(level)) {
                districtList.add(area);
            }
        }
    }

    /**
     * 从文件读取所有地区，并根据级别分类
     */
    public void findAllFromFile() {
        List<Area> list = null;
        // If the file is missing, list stays null and the lists end up cleared.
        File file = new File(Constants.AREA_FILE_PATH + "/area.json");
        if (file.exists()) {
            try {
                String cache = FileUtils.readFile(Constants.AREA_FILE_PATH + "/area.json");

                Type listType = new TypeToken<List<Area>>() {
                }.getType();

                list = new Gson().fromJson(cache, listType);
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
                FileUtil.deleteFile(file);
            }
        }

        provinceList.clear();
        cityList.clear();
        districtList.clear();
        if (list == null || list.isEmpty()) return;
        for (Area area : list) {
            String level = area.getLevel();
            if (LEVEL_PROVINCE.equals(level)) {
                provinceList.add(area);
            } else if (LEVEL_CITY.equals(level)) {
                cityList.add(area);
            } else if (LEVEL_DISTRICT.equals(level)) {
                districtList.add(area);
            }
        }
    }

    /**
     * 得到全部省份（从文件读取）
     *
     * @return 省份列表
     */
    public List<Area> getProvinceFromFile() {
        // Reloads only when the list is empty. If the file gives no provinces, the empty list is
        // returned and the next call reads the file again.
        if (provinceList == null || provinceList.isEmpty()) {
            findAllFromFile();
            if (provinceList == null) provinceList = new ArrayList<>();
        }
        return provinceList;
    }

    /**
     * 得到某个省份下的全部地级市（从文件读取）
     *
     * @param pcode 省份id
     * @return 地级市列表
     */
    public synchronized List<Area> getCityFromFile(String pcode) {
        // The local list shadows the field and collects the matches. Example: pcode "32" with
        // cached cities but none under "32" reloads everything, which also rebuilds provinces and
        // districts, then scans again. If there is still no match, a new empty list is returned.
        List<Area> cityList = new ArrayList<>();
        if (this.cityList != null && !this.cityList.isEmpty()) {
            for (Area city : this.cityList) {
                if (pcode.equals(city.getPcode())) cityList.add(city);
            }
            if (!cityList.isEmpty())
                return cityList;
        }

        findAllFromFile();
        if (this.cityList == null) this.cityList = new ArrayList<>();
        // When the reloaded field is empty, the field itself is returned rather than a new list,
        // so a caller that changes it changes the cache.
        if (this.cityList.isEmpty())
            return this.cityList;

        for (Area city : this.cityList) {
            if (pcode.equals(city.getPcode())) cityList.add(city);
        }

        return cityList;
    }

    /**
     * 得到某个地级市下面的全部县级或区（从文件读取）
     *
     * @param pcode 地级市id
     * @return 县级或区列表
     */
    public synchronized List<Area> getDistrictFromFile(String pcode) {
        // Same steps as getCityFromFile, using the district list and the city code as parent; a
        // miss reloads all three lists.
        List<Area> districtList = new ArrayList<>();
        if (this.districtList != null && !this.districtList.isEmpty()) {
            for (Area district : this.districtList) {
                if (pcode.equals(district.getPcode())) districtList.add(district);
            }
            if (!districtList.isEmpty())
                return districtList;
        }

        findAllFromFile();
        if (this.districtList == null) this.districtList = new ArrayList<>();
        // As for cities, an empty reload returns the field itself rather than a new list.
        if (this.districtList.isEmpty())
            return this.districtList;

        for (Area district : this.districtList) {
            if (pcode.equals(district.getPcode())) districtList.add(district);
        }

        return districtList;
    }
}
