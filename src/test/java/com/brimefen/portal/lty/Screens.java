package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Test helper: drives screens as the app joins them, against the backend stand-in. */
public final class Screens {

    /**
     * Holds only static helpers; there is nothing to instantiate.
     */
    private Screens() {
    }

    /** Starts the backend stand-in and logs out whoever a former test left logged in. */
    public static void startServer() {
        StandInServer.start();
        // Both the stored login answer and the login flag are cleared, since either one left over
        // would make the next screen think a user is logged in.
        UserInfoUtil.getInstance().delLoginResp();
        UserInfoUtil.getInstance().setLoginState(false);
    }

    /** Registers a new user with an SMS code and logs in as the app does after registering; returns the phone. */
    public static String signIn(Activity activity) throws Exception {
        // Gives "139" plus eight digits from the microsecond clock, so each run registers a fresh
        // 11-digit phone. For example, nanoTime 123456789012345 gives 123456789012, then 56789012
        // after the modulo, so the phone is 13956789012.
        String phone = String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
        // A one-element array, so the callback can write to it from inside the anonymous class.
        final String[] body = new String[1];
        HttpApi.validCode(activity, phone, answer(body));
        // This waits for any answer; a failed code request only shows up when the login later
        // fails.
        waitFor(() -> body[0] != null);
        // Cleared so that the next wait sees the register answer, not the code answer.
        body[0] = null;
        // The SMS code is only read once the code request has been answered.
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
        // At this point body[0] holds the register answer, which usually explains why the login
        // failed.
        if (!loggedIn[0]) throw new AssertionError("login failed for " + phone + ": " + body[0]);
        return phone;
    }

    /**
     * Shared by signIn and login, so a user registered here can log in again later.
     */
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
                // The prefix keeps body[0] non-null on failure, so a waiter never hangs on it. A
                // null message becomes "failure:null".
                body[0] = "failure:" + strMsg;
            }
        };
    }

    /** Runs the main looper, its clock going on, until the condition holds (network callbacks arrive there); ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time; the looper's clock is advanced separately.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the looper clock 50 ms, so delayed posts run as well as immediate
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The real-time sleep lets background network threads get on before the next check.
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one, then creates and shows that one. */
    public static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent out of the queue, so it is kept here on the
        // first non-null answer.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component, or getComponent() is null.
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
        // isShown() is false when any ancestor is hidden, so a hidden subtree is skipped whole.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the screen into target/NAME. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the width and height can be 0, and createBitmap rejects a zero size; 1×1
        // is the floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The directory comes from the buildDir system property, or "target" relative to the
        // working directory.
        File dir = new File(System.getProperty("buildDir", "target"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality of 100 has no effect.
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
        // The geocoder that GeoCoder.androidGeocoder() returns will answer every reverse lookup
        // with this one address.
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
                // Only static fields whose declared type is exactly the class are cleared. A
                // static final one would make set() throw.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Logs this user in again as the app does; fails if the login fails. */
    public static void login(Activity activity, String phone) throws Exception {
        final Boolean[] done = new Boolean[1];
        UIHelper.login(activity, phone, PASSWORD, new UIHelper.OnLoginStateListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
                done[0] = false;
            }
        });
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
    }

    /** Forgets the area and location fix of the session (its store outlives a test). */
    public static void forget() {
        UserInfoUtil.getInstance().reLoginToRelease();
        UserInfoUtil.getInstance().release();
    }

    /** Puts this text in the TextView with this id under the root. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Puts this text in the TextView with this id on the screen. */
    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** The text of the TextView with this id under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clicks and returns the toast shown at once. */
    public static String toastOn(View v) {
        // Reset first, so an older toast is never returned. The result is null if the click shows
        // none.
        ShadowToast.reset();
        v.performClick();
        // idle() runs only work that is due now; a toast posted with a delay is not seen.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the button and checks that the latest toast is this one. */
    public static void click(Activity a, int button, String toast) {
        // The toast store is not reset here, so a toast from an earlier step can satisfy the
        // check.
        a.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row of the list (or grid) at this position. */
    public static void tap(AdapterView<?> list, int position) {
        // getView with a null convertView builds a fresh row, not the one on screen. The row id
        // passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text cell (R.id.tv) of the grid's (or list's) item at this position. */
    public static View cell(AdapterView<?> grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv);
    }

    /** Waits for the fragment added under this tag, and returns it. */
    public static Fragment fragment(Activity a, String tag) throws Exception {
        final FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        // The fragment is committed through the main looper, so it can appear some time after the
        // call.
        waitFor(() -> fm.findFragmentByTag(tag) != null);
        return fm.findFragmentByTag(tag);
    }

    /** Taps an item of the list dialog shown under this tag. */
    public static void pick(Activity a, String tag, int position) throws Exception {
        // The tagged fragment must be a DialogFragment whose view holds an AdapterView with id
        // R.id.lv.
        tap(((DialogFragment) fragment(a, tag)).getView().findViewById(R.id.lv), position);
    }

    /** Opens the area dialog's list for this level and taps the named entry. */
    public static void pickArea(View dialog, int level, String name) {
        dialog.findViewById(level).performClick();
        // This must be the list dialog that the click just opened.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv);
            // The loop does not stop at a match, so every entry with this name is clicked. It
            // clicks the cell of a fresh row, not the list item.
            if (tv.getText().toString().equals(name)) tv.performClick();
        }
    }

    /** Taps an item of the latest popup window's option list. */
    public static void popupChoose(int item) {
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option_list);
        // No item view is passed; the row id equals the position.
        options.performItemClick(null, item, item);
    }

    /** The first view in this tree, depth first, that passes the test. */
    public static View find(View v, Predicate<View> p) {
        // Pre-order: the root is tested before its children.
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), p);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The first view in this tree showing exactly this text. */
    public static View withText(View v, final String text) {
        return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    /** The last view in this tree showing exactly this text; collects every text seen. */
    public static View find(View v, String text, List<String> texts) {
        View found = null;
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
            // Unlike texts(), this collects empty and hidden texts too. Later matches overwrite
            // earlier ones, so the last wins.
            if (text.equals(texts.get(texts.size() - 1))) found = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, texts);
                if (f != null) found = f;
            }
        }
        return found;
    }

    /** The phone's media store: the photos (id, album id, album name, path) a test puts in its albums; a file is scanned where it is. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the list outlives a test. Each row must list its values in the order of the
         * queried columns, or MatrixCursor.addRow throws.
         */
        static final List<Object[]> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // Any other URI gets an empty cursor with the asked columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) for (Object[] p : photos) c.addRow(p);
            return c;
        }

        @Override
        public Bundle call(String method, String file, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a path, and its file Uri is returned under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
