/*
 * Loads and serves the app's business configuration: dictionary entries, each a ParamData with a
 * code, a display name and a list of CodeItem options. init() answers from memory when it can,
 * otherwise reads the cached config.data file and then asks the server for changes since the
 * file's last-modified time; fetchConfig() replaces the in-memory copy and the file when the
 * server reports new data. The static helpers build filter and category lists from a ConfigResp,
 * insert the synthetic "全部" (no limit) and user-defined options, and turn those option codes back
 * into empty strings. One shared instance holds the loaded response, the request flag and the
 * current listener.
 */
package com.brimefen.portal.lty.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.FileUtils;

public class ConfigHelper {
    /**
     * Display names written onto the ParamData objects these helpers build, replacing whatever
     * name the server sent.
     */
    public static final String TYPE_NAME_PZH = "品类";
    public static final String TYPE_NAME_CML = "出米率";
    public static final String TYPE_NAME_PJ = "评价";
    public static final String TYPE_NAME_CSQ = "成熟期";
    public static final String TYPE_NAME_PX = "排序";
    public static final String TYPE_NAME_SF = "水分";
    public static final String TYPE_NAME_SL = "数量";
    public static final String TYPE_NAME_JG = "价格";

    /**
     * Dictionary codes compared against ParamData.getDic_code() to find a server entry.
     */
    public static final String DIC_CODE_WEIGHT = "WEIGHT";
    public static final String DIC_CODE_PRICE_INFO = "PRICE_INFO";
    public static final String DIC_CODE_WATER_RATE = "WATER_RATE";
    public static final String DIC_CODE_MATURATION = "MATURATION";
    public static final String DIC_CODE_SORT_CODE = "SORT_CODE";
    public static final String DIC_CODE_VERIETY = "VERIETY";
    public static final String DIC_CODE_RICE_RATE = "RICE_RATE";
    public static final String DIC_CODE_EVALUATE = "EVALUATE";
    public static final String DIC_CODE_BREED = "BREED";
    public static final String DIC_CODE_USER_ATTR = "USER_ATTR";
    public static final String DIC_CODE_QUESTION_MSG = "QUESTION_MSG";
    private static final String SORT_DATE_NAME = "按时间";
    private static final String SORT_DISTANCE_NAME = "按距离";
    public static final String SORT_CODE_CRT_DATE = "CRT_DATE";
    public static final String SORT_CODE_DISTANCE = "DISTANCE";
    //不限制（"全部"）
    public static final String NO_LIMIT = "全部";
    /**
     * Synthetic item codes that never come from the server; check2Empty() and its two helpers turn
     * them into "" before use.
     */
    public static final String NO_LIMIT_CODE = "-100000";
    //用户自定义
    public static final String USER_DEFINED_CODE = "-100001";

    private Activity mActivity;
    //业务参数响应实体类
    private ConfigResp mConfigResp;

    private ProgressDialog mLoadingDialog;
    /**
     * Set once a config request gets a parsed response back; while false, init() still contacts
     * the server even when the cache is usable.
     */
    private boolean hasRequest;
    //应用文件目录的绝对路径
    private final String mAbsolutePath =
            AppContext.getAppContext().getFilesDir().getAbsolutePath();
    /**
     * Must name the same file that fetchConfig() writes with saveFileCache(mAbsolutePath,
     * "config.data").
     */
    private final String configFullPathName = mAbsolutePath + "/config.data";

    private OnConfigResultListener mOnConfigResultListener;

    /**
     * 返回第一个"条件参数"在"全量参数"中的对象（副本）
     *
     * @param total  全量参数
     * @param select 条件参数
     */
    public static ConfigResp.ParamData getFirstSelectParamData(
            List<ConfigResp.ParamData> total, List<ConfigResp.ParamData> select) {

        // Null or empty input on either side means no match.
        if (total == null || total.isEmpty()
                || select == null || select.isEmpty()) {
            return null;
        }

        // The outer loop follows the order of select, so the earliest select entry that has a
        // match wins. For example, with select [X, Y] and total holding only Y, the result is a
        // copy of Y.
        for (int i = 0; i < select.size(); i++) {
            ConfigResp.ParamData select_pd = select.get(i);
            for (int j = 0; j < total.size(); j++) {
                ConfigResp.ParamData total_pd = total.get(j);
                if (select_pd.getDic_code().equals(total_pd.getDic_code())) {
                    return copyParamData(total_pd);
                }
            }
        }

        return null;
    }

    /**
     * Builds a new ParamData and a new item list, but the list holds the same CodeItem objects as
     * the source. Adding or removing items on the copy leaves the source alone, while editing an
     * item changes both. A null source list becomes an empty one.
     */
    public static ConfigResp.ParamData copyParamData(ConfigResp.ParamData paramData) {
        if (paramData == null) return null;
        ConfigResp.ParamData ret = new ConfigResp.ParamData();
        ret.setDic_code(paramData.getDic_code());
        ret.setDic_name(paramData.getDic_name());
        ret.setUserDefined(paramData.isUserDefined());
        List<ConfigResp.CodeItem> codeItems = new ArrayList<>();
        if (paramData.getDic_code_item_list() != null) {
            codeItems.addAll(paramData.getDic_code_item_list());
        }
        ret.setDic_code_item_list(codeItems);
        return ret;
    }

    public static ConfigResp.CodeItem copyItem(ConfigResp.CodeItem item) {
        if (item == null) return null;

        ConfigResp.CodeItem ret = new ConfigResp.CodeItem();
        ret.setItem_code(item.getItem_code());
        ret.setItem_e_code(item.getItem_e_code());
        ret.setItem_texts(item.getItem_texts());
        return ret;
    }

    /**
     * 选择了“全部”时返回空字符串
     */
    public static String checkIfNoLimit2Empty(String itemCode) {
        return itemCode == null || NO_LIMIT_CODE.equals(itemCode) ? "" : itemCode;
    }

    /**
     * Works like checkIfNoLimit2Empty(), but for the user-defined code.
     */
    public static String checkIfUserDefined2Empty(String itemCode) {
        return itemCode == null || USER_DEFINED_CODE.equals(itemCode) ? "" : itemCode;
    }

    public static String check2Empty(ConfigResp.CodeItem codeItem) {
        // Clears both synthetic codes. For example, item code "-100001" passes the first check
        // unchanged and the second returns "". A real code such as "A1" passes both checks
        // unchanged.
        return codeItem == null ? "" : checkIfUserDefined2Empty(checkIfNoLimit2Empty(codeItem.getItem_code()));
    }


    /**
     * 收购模块（筛选参数）：数量、价格、水分、成熟期、排序。
     */
    public static List<ConfigResp.ParamData> getSX4Buy(ConfigResp configResp) {
        // Returns five entries in a fixed order: weight, price, water rate, maturation, then the
        // local sort entry. Weight and price are flagged as allowing user-defined values.
        List<ConfigResp.ParamData> ret = new ArrayList<>();
        ret.add(getParamDataByCode(configResp, DIC_CODE_WEIGHT, TYPE_NAME_SL, true));
        ret.add(getParamDataByCode(configResp, DIC_CODE_PRICE_INFO, TYPE_NAME_JG, true));
        ret.add(getParamDataByCode(configResp, DIC_CODE_WATER_RATE, TYPE_NAME_SF, false));
        ret.add(getParamDataByCode(configResp, DIC_CODE_MATURATION, TYPE_NAME_CSQ, false));
        ret.add(getParamData4Sort(false));
        return ret;
    }

    /**
     * 出售模块（筛选参数）：数量、价格、水分、成熟期、排序。
     */
    public static List<ConfigResp.ParamData> getSX4Sale(ConfigResp configResp) {
        // Builds exactly the same list as getSX4Buy().
        List<ConfigResp.ParamData> ret = new ArrayList<>();
        ret.add(getParamDataByCode(configResp, DIC_CODE_WEIGHT, TYPE_NAME_SL, true));
        ret.add(getParamDataByCode(configResp, DIC_CODE_PRICE_INFO, TYPE_NAME_JG, true));
        ret.add(getParamDataByCode(configResp, DIC_CODE_WATER_RATE, TYPE_NAME_SF, false));
        ret.add(getParamDataByCode(configResp, DIC_CODE_MATURATION, TYPE_NAME_CSQ, false));
        ret.add(getParamData4Sort(false));
        return ret;
    }


    /**
     * 获取QUESTION_MSG中编码为RECV_ID的条目
     * @return  null表示不存在
     */
    public static ConfigResp.CodeItem getQuestionMsg(@NonNull ConfigResp configResp) {
        List<ConfigResp.ParamData> paramDatas = configResp.getParam_data_list();
        if (paramDatas != null) {
            for (ConfigResp.ParamData paramData : paramDatas) {
                String dic_code = paramData.getDic_code();
                if (DIC_CODE_QUESTION_MSG.equals(dic_code)) {
                    List<ConfigResp.CodeItem> codeItems = paramData.getDic_code_item_list();
                    // A QUESTION_MSG entry with no items ends the search, as does a missing
                    // RECV_ID item; only the first QUESTION_MSG entry is looked at.
                    if (codeItems == null || codeItems.isEmpty()) {
                        break;
                    }
                    for (int j = 0; j < codeItems.size(); j++) {
                        ConfigResp.CodeItem codeItem = codeItems.get(j);
                        if ("RECV_ID".equals(codeItem.getItem_code())) {
                            return copyItem(codeItem);
                        }
                    }//end for(j)
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Built locally, not from server data. It always has three options in this order: by date, by
     * distance, then "全部" last. The server-driven lists instead put "全部" first.
     */
    private static ConfigResp.ParamData getParamData4Sort(boolean userDefined) {
        ConfigResp.ParamData paramData = new ConfigResp.ParamData();

        paramData.setDic_name(TYPE_NAME_PX);
        paramData.setDic_code(DIC_CODE_SORT_CODE);
        paramData.setUserDefined(userDefined);

        List<ConfigResp.CodeItem> codeItems = new ArrayList<>();

        ConfigResp.CodeItem item = new ConfigResp.CodeItem();
        item.setItem_texts(SORT_DATE_NAME);
        item.setItem_code(SORT_CODE_CRT_DATE);
        codeItems.add(item);

        item = new ConfigResp.CodeItem();
        item.setItem_texts(SORT_DISTANCE_NAME);
        item.setItem_code(SORT_CODE_DISTANCE);
        codeItems.add(item);

        item = new ConfigResp.CodeItem();
        item.setItem_texts(NO_LIMIT);
        item.setItem_code(NO_LIMIT_CODE);
        codeItems.add(item);

        paramData.setDic_code_item_list(codeItems);
        return paramData;
    }

    private static ConfigResp.ParamData getParamDataByCode(@NonNull ConfigResp configResp,
                                                           String dicCode, String typeName, boolean userDefined) {
        ConfigResp.ParamData ret = null;
        List<ConfigResp.ParamData> paramDatas = configResp.getParam_data_list();

        if (paramDatas != null) {
            // There is no break, so when several entries share the code, the last one wins.
            for (ConfigResp.ParamData paramData : paramDatas) {
                String dic_code = paramData.getDic_code();
                if (dicCode.equals(dic_code)) {
                    ret = copyParamData(paramData);
                }
            }//end for
        }

        // A code missing from the server still gives an entry with that code and an empty option
        // list, so callers always get a full set of filters.
        if (ret == null) {
            ret = new ConfigResp.ParamData();
            ret.setDic_code(dicCode);
        }

        ret.setDic_name(typeName);
        if (ret.getDic_code_item_list() == null) {
            ret.setDic_code_item_list(new ArrayList<>());
        }
        ConfigResp.CodeItem item = new ConfigResp.CodeItem();
        item.setItem_texts(NO_LIMIT);
        item.setItem_code(NO_LIMIT_CODE);
        // Goes into the copy's own list, so the cached config is never changed. For example,
        // WEIGHT items [A, B] become [全部, A, B], with the name 数量 and userDefined true. A missing
        // WEIGHT gives just [全部].
        ret.getDic_code_item_list().add(0, item);
        ret.setUserDefined(userDefined);
        return ret;
    }

    /**
     * Returns the items of the first VERIETY entry in a new list. The result is empty when
     * configResp, its list or the entry is missing.
     */
    public static List<ConfigResp.CodeItem> getCategory(ConfigResp configResp) {
        List<ConfigResp.CodeItem> ret = new ArrayList<>();
        if (configResp == null) return ret;
        List<ConfigResp.ParamData> paramDatas = configResp.getParam_data_list();
        if (paramDatas == null || paramDatas.isEmpty()) {
            return ret;
        }

        for (ConfigResp.ParamData paramData : paramDatas) {
            String dic_code = paramData.getDic_code();
            if (DIC_CODE_VERIETY.equals(dic_code)) {
                List<ConfigResp.CodeItem> codeItems = paramData.getDic_code_item_list();
                ret.addAll(codeItems);
                break;
            }
        }
        return ret;
    }

    /**
     * A spec item points to its category through item_e_code. The category is found by matching
     * that value against the category item's item_code, and a copy is returned.
     */
    public static ConfigResp.CodeItem getCategoryBySpec(ConfigResp configResp,
                                                        ConfigResp.CodeItem specCodeItem) {
        if (specCodeItem == null || specCodeItem.getItem_e_code() == null) return null;

        List<ConfigResp.CodeItem> list = getCategory(configResp);
        if (list.isEmpty()) return null;

        String itemCode = specCodeItem.getItem_e_code();

        for (int i = 0; i < list.size(); i++) {
            ConfigResp.CodeItem item = list.get(i);
            if (itemCode.equals(item.getItem_code())) {
                return copyItem(item);
            }
        }//end for

        return null;
    }

    /**
     * The reverse of getCategoryBySpec(): it collects the BREED items whose item_e_code equals the
     * category's item_code. Only the first BREED entry is searched, and the items are added as
     * they are, not copied.
     */
    public static List<ConfigResp.CodeItem> getSpecByCategory(ConfigResp configResp,
                                                              ConfigResp.CodeItem categoryCodeItem) {
        List<ConfigResp.CodeItem> ret = new ArrayList<>();

        List<ConfigResp.ParamData> paramDatas = configResp.getParam_data_list();
        if (paramDatas == null || paramDatas.isEmpty()) {
            return ret;
        }

        for (ConfigResp.ParamData paramData : paramDatas) {
            String dic_code = paramData.getDic_code();
            if (DIC_CODE_BREED.equals(dic_code)) {
                List<ConfigResp.CodeItem> specItems = paramData.getDic_code_item_list();
                String code = categoryCodeItem.getItem_code();

                for (int j = 0; j < specItems.size(); j++) {
                    ConfigResp.CodeItem item = specItems.get(j);
                    if (code.equals(item.getItem_e_code())) {
                        ret.add(item);
                    }
                }//end for(j)
                break;
            }
        }
        return ret;
    }

    public static List<ConfigResp.CodeItem> getSpecByCategoryObtainNoLimit(ConfigResp configResp,
                                                                           ConfigResp.CodeItem categoryCodeItem) {
        List<ConfigResp.CodeItem> ret = getSpecByCategory(configResp, categoryCodeItem);
        // The no-limit option goes in front and carries the category's code in item_e_code, so it
        // links to the same category as the real specs.
        ret.add(0, newNoLimit(categoryCodeItem));
        return ret;
    }

    public static ConfigResp.CodeItem newNoLimit(ConfigResp.CodeItem specCodeItem) {
        ConfigResp.CodeItem codeItem = new ConfigResp.CodeItem();
        codeItem.setItem_code(NO_LIMIT_CODE);
        codeItem.setItem_texts(NO_LIMIT);
        codeItem.setItem_e_code(specCodeItem.getItem_code());
        return codeItem;
    }

    /**
     * Holds free text that the user typed, under the user-defined code, linked through item_e_code
     * to the given item's code.
     */
    public static ConfigResp.CodeItem newUserDefined(ConfigResp.CodeItem specCodeItem, String text) {
        ConfigResp.CodeItem codeItem = new ConfigResp.CodeItem();
        codeItem.setItem_code(USER_DEFINED_CODE);
        codeItem.setItem_texts(text);
        codeItem.setItem_e_code(specCodeItem.getItem_code());
        return codeItem;
    }

    public static boolean isUserDefined(ConfigResp.CodeItem codeItem) {
        return codeItem != null && USER_DEFINED_CODE.equals(codeItem.getItem_code());
    }

    public static boolean isNoLimit(ConfigResp.CodeItem codeItem) {
        // Both the code and the text must match, so an item with code "-100000" but different text
        // is not treated as no-limit.
        return codeItem != null
                && NO_LIMIT_CODE.equals(codeItem.getItem_code()) && NO_LIMIT.equals(codeItem.getItem_texts());
    }

    /**
     * Returns the server's own list for the first USER_ATTR entry, not a copy, so changes made by
     * callers reach the cached config. Returns null when the entry is missing.
     */
    public static List<ConfigResp.CodeItem> getUserAttr(ConfigResp configResp) {
        List<ConfigResp.ParamData> paramDatas = configResp.getParam_data_list();
        if (paramDatas != null) {
            for (ConfigResp.ParamData paramData : paramDatas) {
                String dic_code = paramData.getDic_code();
                if (DIC_CODE_USER_ATTR.equals(dic_code)) {
                    return paramData.getDic_code_item_list();
                }
            }//end for
        }
        return null;
    }


    public enum ConditionParam {
        品类,
        品种名,
        收购价格,
        收购量,
        水分,
        出米率,
        评价,
        成熟期,
        排序
    }

    public enum ConditionType {
        品种, 筛选
    }

    public enum BusinessType {
        买, 卖
    }


    private static ConfigHelper mHelper;

    /**
     * Lazily creates the single shared instance. Every caller shares its cached response, its
     * request flag and the last listener passed to init().
     */
    public static ConfigHelper getInstance() {
        if (mHelper == null) {
            synchronized (ConfigHelper.class) {
                if (mHelper == null) {
                    mHelper = new ConfigHelper();
                }
            }
        }

        return mHelper;
    }

    private ConfigHelper() {
    }

    public ConfigResp getConfigResp() {
        return mConfigResp;
    }

    /**
     * True only after a server request succeeded in this process and both the param and spec lists
     * are non-empty. A cache read alone never makes it true.
     */
    public boolean isRecentConfigResp() {
        return hasRequest
                && mConfigResp != null
                && mConfigResp.getParam_data_list() != null
                && !mConfigResp.getParam_data_list().isEmpty()
                && mConfigResp.getSpec_data_list() != null
                && !mConfigResp.getSpec_data_list().isEmpty();
    }

    /**
     * Stores the listener first, so the most recent init() caller receives the callbacks of any
     * request it starts.
     */
    public void init(@NonNull Activity activity, @NonNull OnConfigResultListener listener) {
        mOnConfigResultListener = listener;

        //本次运行中已获取过配置，直接返回
        if (isRecentConfigResp()) {
            mOnConfigResultListener.onSuccess(mConfigResp);
            return;
        }

        this.mActivity = activity;
        // The dialog is created for the current activity and shown by fetchConfig(), so it must
        // exist before any fetch.
        mLoadingDialog = DialogUtil.newProgressDialog(activity, false);
        File fileConfig = new File(configFullPathName);
        if (!fileConfig.exists()) {
            // With no cache, the update date passed is the Unix epoch start rather than a file
            // time.
            fetchConfig("1970-01-01 00:00:00");
        } else { //缓存如果存在
            String jsonStr;
            //解析缓存内容
            try {
                jsonStr = FileUtils.readFile(configFullPathName);
                mConfigResp = BaseResp.analyzeData(jsonStr, ConfigResp.class);
            } catch (Exception e) {
                e.printStackTrace();
                mConfigResp = null;
                FileUtil.deleteFile(fileConfig);
            }

            if (mConfigResp == null
                    || mConfigResp.getParam_data_list() == null
                    || mConfigResp.getParam_data_list().isEmpty()) {
                fetchConfig("1970-01-01 00:00:00");
            } else {
                // A usable cache is only refreshed when no request has yet succeeded. The cache
                // file's last-modified time, formatted the same way as the epoch string, is sent
                // as the update date. The cached mConfigResp stays in place as the fallback if the
                // server reports no change.
                if (!hasRequest) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String update_date = sdf.format(new Date(fileConfig.lastModified()));
                    fetchConfig(update_date);
                }
            }//end if
        }//end if
    }

    private void fetchConfig(String update_date) {
        mLoadingDialog.show();
        HttpApi.config(mActivity, update_date, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // When the activity is finishing, the method returns before dismissing the dialog
                // or calling the listener.
                if (mActivity.isFinishing()) return;
                super.onSuccess(t);
                mLoadingDialog.dismiss();

                BaseResp pResp = BaseResp.analyzeResp(t, "业务参数更新获取");
                if (pResp != null) {
                    // Set as soon as the envelope parses, even when the server sends no new data,
                    // so a later init() can answer from memory.
                    hasRequest = true;
                    String dataStr = pResp.getData();
                    if (!TextUtils.isEmpty(dataStr)) {
                        ConfigResp configResp = BaseResp.analyzeData(dataStr, ConfigResp.class);
                        // A response that fails to parse or has no has_new field counts as no
                        // update.
                        String has_new = configResp == null ? null : configResp.getHas_new();
                        //系统有更新
                        if ("Y".equals(has_new)) {
                            // Only a "Y" flag replaces the in-memory response and the file. Any
                            // other reply keeps the response loaded from the cache.
                            mConfigResp = configResp;

                            File file = new File(configFullPathName);
                            if (file.exists()) {
                                FileUtil.deleteFile(file);
                            }
                            // Only the data part of the response is stored, which is the same
                            // string that init() later passes to analyzeData() when reading the
                            // cache.
                            FileUtils.saveFileCache(dataStr.getBytes(), mAbsolutePath, "config.data");
                        }//end if
                    }//end if
                }//end if

                //回调配置获取结果
                if (isRecentConfigResp()) {
                    mOnConfigResultListener.onSuccess(mConfigResp);
                } else {
                    mOnConfigResultListener.onError("业务参数更新获取失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (mActivity.isFinishing()) return;
                super.onFailure(errorNo, strMsg);
                mLoadingDialog.dismiss();
                mOnConfigResultListener.onError("业务参数更新获取失败");
            }
        });
    }

    /**
     * Receives the outcome of init(). onSuccess gets the shared response object itself, and
     * onError gets a fixed message.
     */
    public interface OnConfigResultListener {
        void onSuccess(ConfigResp configResp);

        void onError(String msg);
    }
}
