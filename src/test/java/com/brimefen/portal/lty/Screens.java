package com.brimefen.portal.lty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: drives screens as the app joins them, against the backend stand-in. */
public final class Screens {

    private Screens() {
    }

    /** Starts the backend stand-in and logs out whoever a former test left logged in. */
    public static void startServer() {
        StandInServer.start();
        UserInfoUtil.getInstance().delLoginResp();
        UserInfoUtil.getInstance().setLoginState(false);
    }

    /** Registers a new user with an SMS code and logs in as the app does after registering; returns the phone. */
    public static String signIn(Activity activity) throws Exception {
        String phone = String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
        final String[] body = new String[1];
        HttpApi.validCode(activity, phone, answer(body));
        waitFor(() -> body[0] != null);
        body[0] = null;
        HttpApi.registered(activity, phone, "", StandInServer.smsCode(phone), "测试用户", PASSWORD,
                "[{\"key\":\"1\",\"name\":\"农户\"}]", answer(body));
        waitFor(() -> body[0] != null);
        final Boolean[] loggedIn = new Boolean[1];
        UIHelper.login(activity, phone, PASSWORD, new UIHelper.OnLoginStateListener() {
            @Override
            public void onSuccess() {
                loggedIn[0] = true;
            }

            @Override
            public void onFail() {
                loggedIn[0] = false;
            }
        });
        waitFor(() -> loggedIn[0] != null);
        if (!loggedIn[0]) throw new AssertionError("login failed for " + phone + ": " + body[0]);
        return phone;
    }

    public static final String PASSWORD = "abc123";

    /** A callback that keeps the answer's body, or "failure:" and the reason. */
    public static HttpCallBack answer(final String[] body) {
        return new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                body[0] = t;
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                body[0] = "failure:" + strMsg;
            }
        };
    }

    /** Runs the main looper, its clock going on, until the condition holds (network callbacks arrive there); ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one, then creates and shows that one. */
    public static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the screen into target/NAME. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File(System.getProperty("buildDir", "target"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts the device at this point: location listeners get the fix now, and geocoding gives this address. */
    public static void locate(double latitude, double longitude, String province, String city, String district, String line) {
        android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        shadowOf(com.baidu.mapapi.search.geocode.GeoCoder.androidGeocoder()).setFromLocation(java.util.Collections.singletonList(a));
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** As a new process of the app would have them: the given singleton classes drop their static instance. */
    public static void restart(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
