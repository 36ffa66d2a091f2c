/*
 * Loads the app list in two stages. findAppsInDB reads the cached rows from the local database
 * through MultiThreadHelper and posts them on the event bus. When that finishes, it starts a
 * network query, posts the result under a second tag and writes it back to the database. The
 * isLoading flag covers both stages, so a call made before the network request ends is ignored.
 * oldAppList and newAppList keep the last database and network results for callers that missed the
 * events.
 */
package com.brimefen.portal.lty.app;

import android.text.TextUtils;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.db.DBHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.QueryResp;
import com.brimefen.portal.lty.thread.MultiThreadHelper;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.io.File;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.simple.eventbus.EventBus;

public class AppHelper {

    /**
     * Created on the first getInstance call. The second null check inside the lock stops two
     * threads that passed the outer check together from each building an instance.
     */
    private static AppHelper appHelper;

    public static AppHelper getInstance() {
        if (appHelper == null) {
            synchronized (AppHelper.class) {
                if (appHelper == null) {
                    appHelper = new AppHelper();
                }
            }
        }
        return appHelper;
    }

    private AppHelper() {

    }

    private List<QueryResp.App> oldAppList;   //从数据库中查找到的旧应用列表
    private List<QueryResp.App> newAppList;   //从网络中刷新出来的新应用列表

    /**
     * Set when findAppsInDB starts. It is cleared only in the success and failure callbacks of
     * fetchApps.
     */
    private boolean isLoading;

    public List<QueryResp.App> getOldAppList() {
        return oldAppList;
    }

    public List<QueryResp.App> getNewAppList() {
        return newAppList;
    }

    /**
     * 根据启动页在应用列表中查找图标地址
     */
    private String getIconUrlFromList(String pStartPage, List<QueryResp.App>... list){
        String url;
        for (int i = 0;i<list.length;i++){
            List<QueryResp.App> tempList = list[i];
            if (tempList != null){
                for (int j = 0;j<tempList.size();j++){
                    String startPage = tempList.get(j).getStart_page();
                    String iconUrl = tempList.get(j).getList_icon_url();
                    if (pStartPage.equals(startPage)){
                        url = TextUtils.isEmpty(iconUrl)?null:Constants.BASE_DOWN_URL+ File.separator+iconUrl;
                        return url;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 在本地数据库中查找所有应用
     */
    public void findAppsInDB() {
        if (isLoading){
            return;
        }
        isLoading = true;

        MultiThreadHelper.execute(new MultiThreadHelper.RunOrUpdateListener<List<QueryResp.App>>() {

            @Override
            public List<QueryResp.App> onRunInThread() {
                // The database read happens in onRunInThread, and its result is passed to
                // onRunUiThread below.
                return DBHelper.getInstance().getKJdb().findAll(QueryResp.App.class);
            }

            @Override
            public void onRunUiThread(List<QueryResp.App> obj) {
                // A null result keeps the previous oldAppList and posts nothing, but the network
                // refresh still runs.
                if (obj != null) {
                    oldAppList = obj;
                    EventBus.getDefault().post(obj, "tag_get_apps_from_db");
                }
                fetchApps();
            }
        });
    }

    /**
     * 从网络请求获得所有应用列表，完成后会刷新到数据库中
     */
    private void fetchApps() {
        // A null or empty ticket is sent as an empty string.
        String iTicket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(iTicket)) {
            iTicket = "";
        }

        // Asks for page 1 with up to 100 rows and no company, classify or app filter, so apps
        // beyond the first 100 are not fetched.
        HttpApi.query(AppContext.getAppContext(),
                iTicket,   //ticket
                "",      //companyCode
                "",      //classifyCode
                "",      //appCode
                1,             //pageNumber
                100,             //pageSize
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        querySuccess(t);
                        // Cleared only after querySuccess returns, so a new load cannot start
                        // while this response is still being applied.
                        isLoading = false;
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        isLoading = false;
                    }
                }
        );
    }

    private void querySuccess(String t) {
        // Parsing takes two steps: first the response envelope, then its data string into
        // QueryResp. Missing or empty data leaves newAppList and the database unchanged.
        BaseResp resp = BaseResp.analyzeResp(t, "应用查询");
        if (resp != null && resp.getData() != null && !TextUtils.isEmpty(resp.getData())) {
            final QueryResp queryResp = BaseResp.analyzeData(resp.getData(), QueryResp.class);

            // An empty row list also leaves the stored table alone, so a blank response does not
            // wipe the cached apps.
            if (queryResp.getRows() != null && !queryResp.getRows().isEmpty()) {
                newAppList = queryResp.getRows();
                EventBus.getDefault().post(newAppList, "tag_get_apps_from_net");
                // The event is posted before this background job starts, so listeners can get the
                // new list before the database write finishes.
                MultiThreadHelper.execute(new MultiThreadHelper.SimpleRunOrUpdate<Boolean>() {

                    @Override
                    public Boolean onRunInThread() {
                        try {
                            // Old rows are deleted before the new rows are saved. If either step
                            // throws, the exception is printed and false is returned.
                            DBHelper.getInstance().getKJdb().deleteByWhere(QueryResp.App.class, null);
                            DBHelper.getInstance().getKJdb().save(queryResp.getRows());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                });
            }
        }
    }
}
