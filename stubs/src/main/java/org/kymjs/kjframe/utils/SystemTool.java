/* Stand-in for KJFrame's org.kymjs.kjframe.utils.SystemTool: device id, SDK and app version, APK install. */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

/**
 * Reads device id, SDK level and app version, and starts the system installer for an APK file.
 */
public class SystemTool {
    /** The IMEI when readable, else the ANDROID_ID, else a fixed placeholder. */
    public static String getPhoneIMEI(Context c) {
        String id = null;
        try {
            id = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            // no READ_PHONE_STATE or not a phone
        }
        if (TextUtils.isEmpty(id)) id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "000000000000000" : id;
    }

    public static int getSDKVersion() { return Build.VERSION.SDK_INT; }

    public static String getAppVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void installApk(Context c, File apk) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }
}
