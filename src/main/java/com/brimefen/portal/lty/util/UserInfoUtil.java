/*
 * Keeps the current user's session in one shared instance: the login response, user id, password,
 * chosen area and real-time location are each cached in memory and mirrored into preference files
 * through PreferenceHelper and EPreferenceHelper. Values for the whole app (the current user id,
 * the login state) go to the "lty.pref" file. Per-user values go to "lty.pref." plus userId, so
 * setLoginResp has to run first to set userId before the area, password and location setters write
 * anything. The identity and preference helpers read and rewrite fields of the cached LoginResp,
 * and savePreference persists those changes through setLoginResp. The fit...4ThreeSide methods
 * turn this state into JSON strings for JavaScript callers.
 */
package com.brimefen.portal.lty.util;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.encode.Des3;
import com.brimefen.portal.lty.resp.LoginResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 用户信息工具类
 */
public class UserInfoUtil {

    /**
     * Single instance, created lazily by getInstance.
     */
    private static UserInfoUtil userInfoUtil;

    /**
     * Current user's login response; null until setLoginResp runs and again after delLoginResp.
     * The identity and preference methods read it, and savePreference changes it in place.
     */
    private LoginResp resp;

    private Gson gson = new Gson();

    /**
     * Taken from the last LoginResp set; it names the per-user file "lty.pref."+userId that most
     * reads and writes use.
     */
    private String userId;

    /**
     * In-memory plain password; the stored copy is Des3-encoded.
     */
    private String password;

    /**
     * Three days in milliseconds: 3*24*3600 = 259,200 seconds, times 1000 gives 259,200,000 ms,
     * with the long literal keeping the product a long.
     */
    private static final long MAX_VALID_LOGIN_TIME = 3 * 24 * 3600 * 1000L;//三天内的上次登录账号

    /**
     * Used both to join and to split the stored preference lists, e.g. "1,3".
     */
    public static final String SPLIT_PERFERENCE = ",";

    /**
     * Province, city, area code and area name are filled by their setters, or lazily from the
     * per-user file by their getters; reLoginToRelease clears all four.
     */
    private String province;

    private String city;

    private String areaCode;

    private String areaName;

    /**
     * Last location from setRealTimeLocation; null until then and again after release.
     */
    private HashMap<String, String> userRealTimeLocationMap;//用户实时定位

    private UserInfoUtil() {}

    public static UserInfoUtil getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (userInfoUtil == null) {
            synchronized (UserInfoUtil.class) {
                if (userInfoUtil == null) {
                    userInfoUtil = new UserInfoUtil();
                }
            }
        }
        return userInfoUtil;
    }

    /**
     * 获取上一次登录用户的用户id
     */
    public String getLastUserId() {
        // Read from the app-wide file, which setLoginResp writes; null when nothing is stored.
        return PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref", "key_curet_userid", null);
    }

    /**
     * 返回 当前登录用户的 用户名
     */
    public String getLoginUserNameByUserId(String userId) {
        if (userId != null) {
            // Read through EPreferenceHelper, the helper setLoginResp uses to write this key; a
            // null userId returns null without a read.
            return EPreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_login_username", null);
        }
        return null;
    }

    /**
     * 获取上一次登录用户的密码
     */
    public String getLastUserPassword(String userId) {
        // Always read from the storage of the requested userId; the cached field is not keyed by
        // userId.
        String lastPassword = null;
        // With an empty default, a missing entry returns null below instead of reaching
        // Des3.decode.
        String passwordStr = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_password", "");
        if (TextUtils.isEmpty(passwordStr)) {
            return null;
        } else {
            try {
                // If decoding throws, the method returns null.
                lastPassword = Des3.decode(passwordStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastPassword;
    }

    /**
     * 获取上一次登录用户的LoginResp，在默认的有效时间内（ 3 * 24 * 3600 * 1000L ）保存
     */
    public LoginResp getLastUserLoginResp(String userId) {
        long curTime = System.currentTimeMillis();
        try {
            // With no stored time the default is curTime, so the age is 0 and the check passes. A
            // login saved 4 days ago gives 345,600,000 ms, which is above 259,200,000, so the
            // method returns null.
            long prevTime = EPreferenceHelper.readLong(AppContext.getAppContext(), "lty.pref." + userId, "key_login_time", curTime);
            if ((curTime - prevTime) > MAX_VALID_LOGIN_TIME) {
                return null;
            }
            String respJson = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_login_resp", null);
            if (!TextUtils.isEmpty(respJson)) {
                // A parse failure is caught below and also gives null.
                return gson.fromJson(respJson, LoginResp.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getLastUserLoginResp, this applies no 3-day limit; it returns null when nothing is
     * stored or parsing fails.
     */
    public String getLastUserLoginCode(String userId){
        try{
            String respJson = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_login_resp", null);
            if (!TextUtils.isEmpty(respJson)) {
                return gson.fromJson(respJson, LoginResp.class).getLogin_code();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前标识的用户是否为粮贩
     */
    public boolean isDahu() {
        // Code "2" marks 粮贩 and code "1" below marks 农户; savePreference writes these codes, and a
        // user can hold both.
        return resp != null && resp.getAttrIds()!= null && resp.getAttrIds().contains("2");
    }

    /**
     * 获取当前标识的用户是否为农户
     */
    public boolean isPeasant() {
        return resp != null && resp.getAttrIds() != null && resp.getAttrIds().contains("1");
    }

    /**
     * 获取当前标识的用户是否为商圈管理
     */
    public boolean isAdmin() {
        // Admin only when export_aut_state equals "10A"; a null resp or a null state gives false.
        return resp != null && "10A".equals(resp.getExport_aut_state());
    }

    /**
     * type=0表示返回工作偏好，type=1表示返回品种偏好
     */
    public int[] getPreference(int type) {
        // Only 0 and 1 are accepted; any other type throws IllegalArgumentException.
        if (type != 0 && type != 1) {
            throw new IllegalArgumentException("type is 0 or 1");
        }
        int[] result;
        // Stored lists are 1-based numbers joined by commas, and each becomes a 0-based index, so
        // "1,3" turns into [0, 2]. A non-numeric entry throws NumberFormatException, which is not
        // caught.
        if (resp != null) {
            if ((type == 0 && !TextUtils.isEmpty(resp.getWork_preference()))) {
                String[] temp = resp.getWork_preference().split(SPLIT_PERFERENCE);
                result = new int[temp.length];
                int position = 0;
                for (String str : temp) {
                    int index = Integer.parseInt(str);
                    result[position++] = index - 1;
                }
                return result;
            } else if (type == 1 && !TextUtils.isEmpty(resp.getCrops_preference())) {
                String[] temp = resp.getCrops_preference().split(SPLIT_PERFERENCE);
                result = new int[temp.length];
                int position = 0;
                for (String str : temp) {
                    int index = Integer.parseInt(str);
                    result[position++] = index - 1;
                }
                return result;
            }
        }
        // A null resp, or an empty list for the requested type, gives an empty array, never null.
        result = new int[0];
        return result;
    }

    /**
     * type=0表示返回工作偏好，type=1表示返回品种偏好，type=2表示返回用户身份
     */
    public List<Map> getPreferenceMap(int type) {
        List<Map> types = new ArrayList<>();
        // Type 2 yields at most one entry and checks isDahu first, so a user holding both codes is
        // reported only as 粮贩.
        if (type == 2) {
            if (isDahu()) {
                HashMap hashMap = new HashMap();
                hashMap.put("key", "2");
                hashMap.put("name", "粮贩");
                types.add(hashMap);
            } else if (isPeasant()) {
                HashMap hashMap = new HashMap();
                hashMap.put("key", "1");
                hashMap.put("name", "农户");
                types.add(hashMap);
            }
        } else {
            // Any type other than 0, 1 or 2 reaches getPreference, which throws
            // IllegalArgumentException.
            int[] temp = getPreference(type);
            if (type == 0) {
                if (temp.length != 0) {
                    for (int i = 0; i < temp.length; i++) {
                        int index = temp[i];
                        HashMap hashMap = new HashMap();
                        // Adding 1 back makes the key match the stored 1-based code, so index 2
                        // gives key "3" and name 粮食收购. An index outside 0–4 still adds a map,
                        // holding only its key.
                        hashMap.put("key", "" + (index + 1));
                        switch (index) {
                            case 0:
                                hashMap.put("name", "种粮大户");
                                break;
                            case 1:
                                hashMap.put("name", "个体农户");
                                break;
                            case 2:
                                hashMap.put("name", "粮食收购");
                                break;
                            case 3:
                                hashMap.put("name", "米厂");
                                break;
                            case 4:
                                hashMap.put("name", "饲料厂");
                                break;
                            default:
                                break;
                        }
                        types.add(hashMap);
                    }
                }
            } else if (type == 1) {
                if (temp.length != 0) {
                    for (int i = 0; i < temp.length; i++) {
                        int index = temp[i];
                        HashMap hashMap = new HashMap();
                        // Same mapping for crops; an index outside 0–2 leaves a map with only
                        // "key".
                        hashMap.put("key", "" + (index + 1));
                        switch (index) {
                            case 0:
                                hashMap.put("name", "水稻");
                                break;
                            case 1:
                                hashMap.put("name", "玉米");
                                break;
                            case 2:
                                hashMap.put("name", "小麦");
                                break;
                            default:
                                break;
                        }
                        types.add(hashMap);
                    }
                }
            }
        }
        return types;
    }

    /**
     * type=0表示保存工作偏好，type=1表示保存品种偏好，type=2表示保存用户身份
     */
    public UserInfoUtil savePreference(int type, Set<Integer> data) {
        // resp must be non-null here, because each branch calls its setters directly.
        if (type == 0 || type == 1 || type == 2) {
            if (type == 0) {
                if (data.isEmpty()) {
                    resp.setWork_preference("");
                } else {
                    // Turns 0-based indexes back into the stored 1-based form, in the set's
                    // iteration order: {0, 2} gives "1,3". An empty set stores "".
                    StringBuilder bf = new StringBuilder();
                    Iterator<Integer> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        Integer index = iterator.next();
                        bf.append(index + 1);
                        if (iterator.hasNext()) {
                            bf.append(SPLIT_PERFERENCE);
                        }
                    }
                    resp.setWork_preference(bf.toString());
                }
            } else if (type == 1) {
                if (data.isEmpty()) {
                    resp.setCrops_preference("");
                } else {
                    StringBuilder bf = new StringBuilder();
                    Iterator<Integer> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        Integer index = iterator.next();
                        bf.append(index + 1);
                        if (iterator.hasNext()) {
                            bf.append(SPLIT_PERFERENCE);
                        }
                    }
                    resp.setCrops_preference(bf.toString());
                }
            } else {
                if (data.isEmpty()) {
                    resp.setAttrIds("");
                } else {
                    // Only the first element counts: 0 stores "2", 1 stores "1", and any other
                    // value stores "1,2".
                    Integer index = data.iterator().next();
                    if (index == 0) {
                        resp.setAttrIds("2");
                    } else if (index == 1) {
                        resp.setAttrIds("1");
                    } else {
                        resp.setAttrIds("1,2");
                    }
                }
            }
            // Writes the changed response back to storage and refreshes the stored login time,
            // which restarts the 3-day window. It returns this so calls can be chained.
            setLoginResp(resp);
            return this;
        } else {
            throw new IllegalArgumentException("type need to be 0 or 1 or 2");
        }
    }

    public void setLoginResp(LoginResp loginResp) {
        // A null loginResp is stored here, and then the next line throws.
        this.resp = loginResp;
        // Changing userId switches the per-user file for every later per-user read and write.
        userId = resp.getUser_id();
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref", "key_curet_userid", userId);
        String json = gson.toJson(loginResp);
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_login_resp", json);
        // getLastUserLoginResp compares this timestamp against MAX_VALID_LOGIN_TIME.
        EPreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_login_time", System.currentTimeMillis());
        EPreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_login_username", loginResp.getAcc_nbr());
    }

    public LoginResp getLoginResp() {
        return resp != null ? resp : null;
    }

    public String getTicket() {
        // Gives "" rather than null when either the response or its ticket is missing.
        return resp == null ? "" :
                null == resp.getTicket() ? "" :
                        resp.getTicket();
    }

    public String getUserId() {
        return userId;
    }

    public void setProvince(String province) {
        this.province = province;
        // Writes to the file named from the current userId, so setLoginResp should come first.
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_province_name", province);
    }

    public void setCity(String city) {
        this.city = city;
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_city_name", city);
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_area_name", areaName);
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_area_code", areaCode);
    }

    public String getProvince() {
        // An empty cache (null or "") triggers a read from the per-user file, defaulting to "";
        // city, area name and area code below follow the same lazy pattern.
        if (TextUtils.isEmpty(province)) {
            province = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_province_name", "");
        }
        return province;
    }

    public String getCity() {
        if (TextUtils.isEmpty(city)) {
            city = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_city_name", "");
        }
        return city;
    }

    public String getAreaName() {
        if (TextUtils.isEmpty(areaName)) {
            areaName = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_area_name", "");
        }
        return areaName;
    }

    public String getAreaCode() {
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_area_code", "");
        }
        return areaCode;
    }

    public void setLoginState(boolean loginState) {
        // App-wide flag; getLoginState also needs a response held in memory.
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref", "key_login_state", loginState);
    }

    public boolean getLoginState() {
        boolean storedState = storedLoginState();
        // True only when the stored flag is set and a response is held in memory; after the
        // process restarts, the flag alone is not enough until setLoginResp runs.
        return storedState ? (resp != null ? true : false) : false;
    }

    public boolean storedLoginState() {
        return PreferenceHelper.readBoolean(AppContext.getAppContext(), "lty.pref", "key_login_state", false);
    }

    public void setPassword(String password) {
        // The cached plain value is set even when encoding fails and nothing is written.
        this.password = password;
        try {
            PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_password", Des3.encode(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPassword() {
        // The cached password wins; otherwise the stored one is decoded and cached. A missing
        // entry gives null, and a decode failure leaves the field as it was.
        if (TextUtils.isEmpty(password)) {
            String passwordStr = PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_password", "");
            if (TextUtils.isEmpty(passwordStr)) {
                return null;
            } else {
                try {
                    password = Des3.decode(passwordStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return password;
    }

    public HashMap<String, String> getUserRealTimeLocationMap() {
        return userRealTimeLocationMap;
    }

    /*获取与第三方js交互时，传递的用户信息*/
    public String fitUserInfo4ThreeSide() {
        // Every key is always present. Without a response, the user and coordinate fields are "",
        // the ticket is "", and only the area fields can carry values.
        Map<String, String> map = new HashMap<>();
        if (resp == null) {
            map.put("ticket", getTicket());
            map.put("user_name", "");
            map.put("acc_nbr", "");
            map.put("user_id", "");
            map.put("area_name", getAreaName());
            map.put("city", getCity());
            map.put("province", getProvince());
            map.put("longitude", "");
            map.put("latitude", "");
        } else {
            map.put("ticket", getTicket());
            map.put("user_name", resp.getUser_name());
            map.put("acc_nbr", resp.getAcc_nbr());
            map.put("user_id", resp.getUser_id());
            map.put("area_name", getAreaName());
            map.put("city", getCity());
            map.put("province", getProvince());
            map.put("longitude", resp.getLongitude());
            map.put("latitude", resp.getLatitude());
        }
        return gson.toJson(map);
    }

    public void setRealTimeLocation(BDLocation bdLocation) {
        // The map is created once and reused, so each call overwrites the same keys.
        if (userRealTimeLocationMap == null) {
            userRealTimeLocationMap = new HashMap<>();
        }
        userRealTimeLocationMap.put("area_id", "");
        userRealTimeLocationMap.put("area_name", bdLocation.getDistrict());
        userRealTimeLocationMap.put("province", bdLocation.getProvince());
        userRealTimeLocationMap.put("city", bdLocation.getCity());
        // Coordinates are stored as strings through concatenation with "".
        userRealTimeLocationMap.put("longitude", bdLocation.getLongitude() + "");
        userRealTimeLocationMap.put("latitude", bdLocation.getLatitude() + "");
        userRealTimeLocationMap.put("address", bdLocation.getAddrStr());
        String json = gson.toJson(userRealTimeLocationMap);
        // Persisted per user so that getRealTimeLocation can recover it while the in-memory map is
        // null.
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_user_location", json);
    }

    public String getRealTimeLocation() {
        // Checks memory first, then the current user's file, or the app-wide file when there is no
        // user id; gives "" when nothing has a value.
        if (userRealTimeLocationMap != null) {
            return gson.toJson(userRealTimeLocationMap);
        } else {
            if (!TextUtils.isEmpty(userId)) {
                return PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref." + userId, "key_user_location", "");
            } else {
                return PreferenceHelper.readString(AppContext.getAppContext(), "lty.pref", "key_user_location", "");
            }
        }
    }

    public String fitAreaInfo4ThreeSide(int type) {
        Map<String, String> map = null;
        // Type 0 returns the real-time location JSON as stored, including "address", or all-empty
        // fields when nothing is stored.
        if (type == 0) {
            String json = getRealTimeLocation();
            if (TextUtils.isEmpty(json)) {
                map = new HashMap<>();
                map.put("area_id", "");
                map.put("area_name", "");
                map.put("province", "");
                map.put("city", "");
                map.put("longitude", "");
                map.put("latitude", "");
            } else {
                return json;
            }
        } else if (type == 1) {
            // Type 1 is the user's chosen area, with empty coordinates.
            map = new HashMap<>();
            map.put("area_id", getAreaCode());
            map.put("area_name", getAreaName());
            map.put("province", getProvince());
            map.put("city", getCity());
            map.put("longitude", "");
            map.put("latitude", "");
        } else if (type == 3) {
            // Type 3 carries only the coordinates from the login response.
            map = new HashMap<>();
            map.put("area_id", "");
            map.put("area_name", "");
            map.put("province", "");
            map.put("city", "");
            map.put("longitude", resp == null ? "" : resp.getLongitude());
            map.put("latitude", resp == null ? "" : resp.getLatitude());
        } else {
            // Any other type, 2 included, returns null.
            return null;
        }
        return gson.toJson(map);
    }

    public void release() {
        // Clears the memory copy and both stored copies, so getRealTimeLocation returns ""
        // afterwards.
        if (userRealTimeLocationMap != null) {
            userRealTimeLocationMap.clear();
        }
        userRealTimeLocationMap = null;
        if (!TextUtils.isEmpty(userId)) {
            PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_user_location", "");
        }
        PreferenceHelper.write(AppContext.getAppContext(), "lty.pref", "key_user_location", "");
    }

    public void delLoginResp() {
        // Does nothing when no user id is known. It keeps userId and the stored current user id,
        // so getLastUserId still returns that user, while the stored response, password and login
        // state are cleared.
        if (!TextUtils.isEmpty(userId)) {
            PreferenceHelper.write(AppContext.getAppContext(), "lty.pref." + userId, "key_login_resp", "");
            // Goes through the shared instance, which is this object; the cached password becomes
            // "" and its encoded form is stored.
            UserInfoUtil.getInstance().setPassword("");
            PreferenceHelper.write(AppContext.getAppContext(), "lty.pref", "key_login_state", false);
            resp = null;
        }
    }

    public void reLoginToRelease() {
        // With the caches cleared, the area getters reload from the current user's file on their
        // next call.
        province = null;
        city = null;
        areaName = null;
        areaCode = null;
    }
}
