/*
 * Checks the server for a newer app version, shows an update prompt, downloads the package and
 * starts its installation, all through one lazily created instance. checkAppUpdate posts the local
 * version name. If the server version differs, it opens a dialog whose confirm button calls
 * showDownLoaDialog, which reuses a matching package already on disk or downloads a new one. The
 * flags isChecking and isDownLoading stop a second check while a request or download is running.
 * Fields saved from the response decide, through doNotCheckAppUpdate, whether later calls ask the
 * server again. A forced update makes the prompt non-cancelable and turns its second button into
 * an app exit.
 */
package com.brimefen.portal.lty.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.UpdateResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.view.CustomDialog;
import com.brimefen.portal.lty.widget.UpdateProgressBar;

import java.io.File;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class UpdateUtil {

    /**
     * Value of the server's force-update field that marks an update as mandatory; any other
     * non-empty value counts as optional.
     */
    public static final String FLAG_FORCE_UPDATE = "10F";

    /**
     * Set while a package download runs; it blocks new checks and is readable through
     * isDownLoading().
     */
    private boolean isDownLoading;
    /**
     * Set from sending the check request until its onFinish, so overlapping calls return early.
     */
    private boolean isChecking;
    /**
     * Server version from the last response; null before any response and after a failed prompt.
     * It is also compared with the version of a package already on disk.
     */
    private String serviceAppVersionName;
    private String mAppVersionName;
    /**
     * Force flag from the last response that led to a prompt; when non-empty it takes priority
     * over the version comparison.
     */
    private String portalForceUpdate;

    private CustomDialog mCustomDialog;

    public boolean isDownLoading() {
        return isDownLoading;
    }

    /**
     * Returns true to skip the server call. A stored force flag decides first: "10F" keeps
     * checking, any other value stops. Without a flag, checking stops once the server version
     * equals the local one. Example: on the first call both fields are null, "1.0".equals(null) is
     * false and the check runs; after a response with version "2.0" and flag "0", later calls
     * skip; with "10F", every call checks again.
     */
    private boolean doNotCheckAppUpdate() {
        if (!TextUtils.isEmpty(portalForceUpdate)) {
            return !FLAG_FORCE_UPDATE.equals(portalForceUpdate);
        }
        return mAppVersionName.equals(serviceAppVersionName);
    }

    private static UpdateUtil updateUtil;

    /**
     * Creates the instance on first use; the second null check inside the lock stops a thread that
     * waited on the lock from building another one.
     */
    public static UpdateUtil getInstance() {
        if (updateUtil == null) {
            synchronized (UpdateUtil.class) {
                if (updateUtil == null) {
                    updateUtil = new UpdateUtil();
                }
            }
        }
        return updateUtil;
    }

    /**
     * Returns the local version name read once by the constructor; calling this creates the
     * instance if needed.
     */
    public static String getAppVersion() {
        return getInstance().mAppVersionName;
    }

    /**
     * Reads the installed version name through the application context, which must exist when the
     * instance is first created.
     */
    private UpdateUtil() {
        mAppVersionName = SystemTool.getAppVersionName(AppContext.getAppContext());
    }

    public void checkAppUpdate(final Activity aty) {
        if (isChecking || isDownLoading || doNotCheckAppUpdate()) {
            return;
        }
        // Set before the request so a call made while it is in flight returns early; onFinish
        // clears it.
        isChecking = true;
        HttpApi.update(aty, aty.getPackageName(), mAppVersionName, new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // A null parsed response or null data ends here with no prompt; the string is a
                // label passed to the parser.
                final BaseResp baseResp = BaseResp.analyzeResp(s, "应用更新检查");
                if (baseResp != null && baseResp.getData() != null) {
                    final UpdateResp resp = BaseResp.analyzeData(baseResp.getData(), UpdateResp.class);
                    // Stored before the comparison; an equal version stops later checks even
                    // though no force flag is saved.
                    serviceAppVersionName = resp.getPortal_version();
                    if (!serviceAppVersionName.equals(mAppVersionName)) { // 不一致
                        String content = null;
                        if (!TextUtils.isEmpty(resp.getPortal_update_log())) {
                            content = resp.getPortal_update_log();
                        }
                        // Saved only when the versions differ, so it affects later checks only
                        // after a prompt was attempted.
                        portalForceUpdate = resp.getPortal_force_update();
                        final boolean isForcedToUpdate = FLAG_FORCE_UPDATE.equals(portalForceUpdate);
                        if (isForcedToUpdate) {
                            // A forced update appends an exit notice. With log "fixes", the
                            // message becomes "fixes", two newlines and the notice; with no log,
                            // it is just the newlines and the notice.
                            content = (content == null ? "" : content) + "\n\n如不更新将无法使用";
                        }
                        try {
                            // Closes a prompt left by an earlier check so this class shows at most
                            // one at a time.
                            if (mCustomDialog != null) {
                                mCustomDialog.dismiss();
                            }
                            mCustomDialog = new CustomDialog.Builder(aty)
                                    .setTitle("发现新版本")
                                    .setMessage(content)
                                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The download URL is the configured base download URL
                                            // followed by the package path from the response.
                                            showDownLoaDialog(Constants.BASE_DOWN_URL + resp.getPkg_url());
                                        }
                                    })
                                    .setNegativeButton(isForcedToUpdate ? "退出应用" : "稍后再说", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (isForcedToUpdate) {
                                                // In the forced case, declining quits the app
                                                // instead of only closing the dialog.
                                                AppManager.appExit(aty);
                                            }
                                        }
                                    })
                                    .setCancelable(!isForcedToUpdate)
                                    .create();
                            mCustomDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            KJLoger.debug("aty is finish");
                            // Building or showing the prompt failed (the debug log attributes this
                            // to a finished activity). Clearing both saved values makes the next
                            // call check the server again.
                            portalForceUpdate = null;
                            serviceAppVersionName = null;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A network failure changes no saved state; onFinish still clears isChecking.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Re-enables checking once each request ends.
                isChecking = false;
            }
        });
    }

    /**
     * Called from the prompt's confirm button, possibly after the activity used for the check has
     * changed, so it asks AppManager for the current activity. If that throws or returns null,
     * nothing happens.
     */
    private void showDownLoaDialog(String url) {
        Activity aty = null;
        try {
            aty = AppManager.getAppManager().currentActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (aty != null) {
            // Every download uses the same file name, so any file left by an earlier attempt is at
            // this path.
            String storeFilePath = Constants.DOWN_FILE_PATH + "/lty.apk"; // 存储路径
            // 创建目录
            new File(Constants.DOWN_FILE_PATH).mkdirs();
            File apkFile = new File(storeFilePath);
            // An existing file whose archive version matches the server version is installed
            // directly, with no download. getPackageArchiveInfo returns null for an unreadable
            // archive and the catch absorbs the resulting error, so that file, like one with
            // another version, is deleted and downloaded again.
            if (apkFile.exists()) {
                try {
                    PackageInfo packageInfo = aty.getPackageManager().getPackageArchiveInfo(storeFilePath, PackageManager.GET_ACTIVITIES);
                    if (packageInfo.versionName.equals(serviceAppVersionName)) {
                        SystemTool.installApk(aty, new File(storeFilePath)); // 直接安装
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileUtil.deleteFile(apkFile);
            }
            final Activity finalAty = aty;
            final KJHttp kjHttp = new KJHttp();
            final UpdateProgressBar progressBar = new UpdateProgressBar(aty, "更新中...");
            progressBar.initDialog();
            // Set before the download starts so checkAppUpdate stays blocked; onFailure and
            // onFinish both clear it.
            isDownLoading = true;
            kjHttp.download(storeFilePath, url, new HttpCallBack() {
                // progress holds the last whole percent reached, starting at 0, and later decides
                // whether to install.
                private long count, progress;

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    ToastUtil.showToast("开始下载，请稍候...");
                }

                @Override
                public void onLoading(long total, long current) {
                    super.onLoading(total, current);
                    // A total of 0 is skipped, so no percent is computed from an unknown size.
                    if (total != 0) {
                        if (count > 0) {
                            count = total;
                        }
                        // Percent as an int, e.g. 512 of 2048 bytes gives 1f*512/2048*100 = 25.
                        // progress only moves forward, and the bar receives the value stored
                        // before this step.
                        int progressTemp = (int) (1f * current / total * 100);
                        if (progress < progressTemp) {
                            progressBar.setProgress(progress);
                            progress = progressTemp;
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // Deletes the partial file so the next attempt does not find it, then closes
                    // the bar and shows strMsg or the fallback text.
                    File file = new File(storeFilePath);
                    FileUtil.deleteFile(file);
                    progressBar.colseDialog();
                    isDownLoading = false;
                    UIHelper.showError(strMsg, "下载失败，请重试");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressBar.colseDialog();
                    isDownLoading = false;
                    // Installs only when the last computed percent reached 100, so a partial
                    // download is not installed.
                    if (progress == 100) {
                        SystemTool.installApk(finalAty, new File(storeFilePath));
                    }
                    // Removes the download task for this path and url from the downloader.
                    kjHttp.getDownloadController(storeFilePath, url).removeTask();
                }
            });
        }
    }

}
