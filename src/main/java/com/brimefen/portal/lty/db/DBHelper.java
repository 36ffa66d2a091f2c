/*
 * Hands out one KJDB database tied to the current AppContext, and reopens it when the Application
 * instance changes.
 */
package com.brimefen.portal.lty.db;

import com.brimefen.portal.lty.AppContext;

import org.kymjs.kjframe.KJDB;

/**
 * 本地数据库（首页应用列表等缓存），实体按@Table/@Id存取
 */
public class DBHelper {

    private static DBHelper instance;
    private final AppContext context;
    private final KJDB kjdb;

    private DBHelper(AppContext context) {
        this.context = context;
        kjdb = KJDB.create(context);
    }

    /**
     * 数据库属于当前的Application，Application重建后重新打开
     */
    public static synchronized DBHelper getInstance() {
        // Synchronized so concurrent callers share one instance; the identity check reopens the
        // database against a new AppContext.
        if (instance == null || instance.context != AppContext.getAppContext()) {
            instance = new DBHelper(AppContext.getAppContext());
        }
        return instance;
    }

    public KJDB getKJdb() {
        return kjdb;
    }
}
