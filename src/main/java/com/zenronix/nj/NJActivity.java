/*
 * A page loaded after init sends its calls through the bridge handler. exec parses service, action
 * and args, getPlugin finds or creates the plug-in for that service, and the plug-in's execute
 * answers through NJCallback. Plug-ins are created by reflection on first use from the
 * getPluginEntries list, and then reused. Malformed calls, unknown services and plug-ins that
 * cannot be created are all reported as errors to the same callback.
 */
package com.zenronix.nj;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host of plug-in web pages. The page calls the bridge handler "exec" with
 * {"service": name, "action": action, "args": [..]}; the call goes to the plug-in registered for the
 * service, whose result comes back through the bridge callback (see NJCallback).
 */
public class NJActivity extends Activity {

    private static final String TAG = NJActivity.class.getSimpleName();
    public static final String BRIDGE_HANDLER = "exec";

    private BridgeWebView mBridgeWebView;
    /**
     * Entries by service name, filled in init; plug-ins created so far, also by service name.
     */
    private final Map<String, NJPluginEntry> mEntries = new HashMap<>();
    private final Map<String, NJPlugin> mPlugins = new HashMap<>();

    /**
     * Service name → plug-in class; subclasses may serve more.
     */
    protected List<NJPluginEntry> getPluginEntries() {
        // Classes are named as strings and loaded only when a page first calls their service, so a
        // wrong name shows up then, as a logged error and an error reply.
        return Arrays.asList(
                new NJPluginEntry("Toolbar", "com.zenronix.jsplugin.plugin.ToobarPlugin"),
                new NJPluginEntry("Location", "com.brimefen.portal.lty.plugin.LocationPlugin"),
                new NJPluginEntry("OpenNative", "com.brimefen.portal.lty.plugin.OpenNativePlugin"),
                new NJPluginEntry("Voice", "com.brimefen.portal.lty.plugin.VoicePlugin"));
    }

    /**
     * Sets up the web view (JavaScript, both clients) and the bridge; call before loading a page.
     */
    protected void init(BridgeWebView webView) {
        // Stored first because makeWebViewClient reads it.
        mBridgeWebView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(makeChromeClient());
        webView.setWebViewClient(makeWebViewClient());
        for (NJPluginEntry entry : getPluginEntries()) {
            // A repeated service name keeps the last entry.
            mEntries.put(entry.serviceName, entry);
        }
        webView.registerHandler(BRIDGE_HANDLER, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Each call gets its own NJCallback around the bridge's reply function.
                exec(data, new NJCallback(function));
            }
        });
    }

    protected WebChromeClient makeChromeClient() {
        return new WebChromeClient();
    }

    protected NJBridgeWebViewClient makeWebViewClient() {
        return new NJBridgeWebViewClient(mBridgeWebView);
    }

    private void exec(String data, NJCallback callback) {
        String service;
        String action;
        JSONArray args;
        try {
            JSONObject call = new JSONObject(data);
            // getString throws when service or action is missing, and the catch below turns that
            // into an error reply.
            service = call.getString("service");
            action = call.getString("action");
            // args may be a JSON array, a string holding one such as "[1,2]", or absent, which
            // becomes an empty array; a string that is not an array fails parsing.
            Object rawArgs = call.opt("args");
            if (rawArgs instanceof JSONArray) {
                args = (JSONArray) rawArgs;
            } else if (rawArgs instanceof String) {
                args = new JSONArray((String) rawArgs);
            } else {
                args = new JSONArray();
            }
        } catch (JSONException e) {
            callback.error("参数错误:" + e.getMessage());
            return;
        }
        NJPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callback.error("Service not found: " + service);
            return;
        }
        try {
            // Only a JSONException from the plug-in becomes an error reply; other exceptions are
            // not caught here.
            plugin.execute(action, args, callback);
        } catch (JSONException e) {
            callback.error("参数错误:" + e.getMessage());
        }
    }

    /**
     * One instance per service for the life of this page host, so pending results keep their
     * callback.
     */
    private NJPlugin getPlugin(String service) {
        NJPlugin plugin = mPlugins.get(service);
        if (plugin == null) {
            NJPluginEntry entry = mEntries.get(service);
            if (entry == null) {
                return null;
            }
            try {
                // Uses the public no-argument constructor; a failure is not cached, so the next
                // call for that service tries again.
                plugin = (NJPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + entry.pluginClass, e);
                return null;
            }
            // Set before the plug-in is stored and first executed.
            plugin.mActivity = this;
            mPlugins.put(service, plugin);
        }
        return plugin;
    }
}
