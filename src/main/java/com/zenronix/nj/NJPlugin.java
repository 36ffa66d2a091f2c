package com.zenronix.nj;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A native service the page calls through the bridge; one instance per service and page host.
 */
public abstract class NJPlugin {

    /**
     * The hosting NJActivity, set before the first execute.
     */
    protected Activity mActivity;

    /**
     * Runs one action; the result goes back through callback (now or later).
     */
    public abstract void execute(String action, JSONArray args, NJCallback callback) throws JSONException;
}
