/*
 * Hosts a BridgeWebView under a native toolbar whose title, two right buttons and two tabs are
 * driven by the page through the public setters, which the toolbar plugin calls. Each setter
 * records the item shown on each control in a map keyed by view id, with null for a hidden
 * control. When a page finishes loading, those maps are copied into a snapshot pushed on
 * mNavigationStack; a back press goes back in the WebView, pops the current snapshot and restores
 * the toolbar from the one below. Button clicks and tab changes send the recorded item as JSON to
 * page handlers.
 */
package com.zenronix.jsplugin.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.zenronix.jsplugin.R;
import com.zenronix.jsplugin.model.NavigationCenterItem;
import com.zenronix.jsplugin.model.NavigationItem;
import com.zenronix.nj.NJActivity;
import com.zenronix.nj.NJBridgeWebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class NavigationWebActivity extends NJActivity implements View.OnClickListener {
    private static final String TAG = NavigationWebActivity.class.getSimpleName();
    private static final boolean DBG = true;
    /**
     * Snapshot key for the page URL; negative so it cannot collide with the positive view ids used
     * as the other keys.
     */
    private static final int STACK_URL = -1;
    private static final int STACK_TITLE = -2;

    private RelativeLayout mRlToolbar;
    private TextView mTvBack;
    private TextView mTvTitle;
    private Button mRightBtn1;
    private Button mRightBtn2;
    private ProgressBar mPbProgress;
    private BridgeWebView mWebView;
    private RadioGroup mRgTab;
    private RadioButton mRbCenter1;
    private RadioButton mRbCenter2;
    /**
     * When true, a back press finishes the activity instead of navigating back; set by the plugin
     * and cleared by any right button click.
     */
    private boolean mIsHomePage;

    /**
     * Current item per right button view id; null marks a hidden button, and these values are what
     * snapshots and click handlers read.
     */
    private Map<Integer, NavigationItem> mNavigationRightItemMap = new HashMap<>();
    private Map<Integer, NavigationItem> mNavigationCenterItemMap = new HashMap<>();
    /**
     * One snapshot per loaded page, the top being the current page; each map holds the URL under
     * STACK_URL and the item for each button and tab under its view id.
     */
    private Stack<Map<Integer, Object>> mNavigationStack = new Stack<>();
    private Stack<Map<String, String>> mTitleStack = new Stack<>();
    private Runnable mMyRunnable;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        initViews();
        mMyRunnable = new MyRunnable();
        // initViews must run first so mWebView is found before it is handed to the base activity;
        // the URL is loaded only after that setup.
        super.init(mWebView);
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
        initListener();
    }

    private void initViews() {
        mRlToolbar = (RelativeLayout) findViewById(R.id.rl_web_toolbar);
        mTvBack = (TextView) findViewById(R.id.tv_web_back);
        mTvTitle = (TextView) findViewById(R.id.tv_web_title);
        mRightBtn1 = (Button) findViewById(R.id.tv_web_rightButton1);
        mRightBtn2 = (Button) findViewById(R.id.tv_web_rightButton2);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_web_progress);
        mWebView = (BridgeWebView) findViewById(R.id.wv_web_webView);
        mRgTab = (RadioGroup) findViewById(R.id.rg_tab);
        mRbCenter1 = (RadioButton) findViewById(R.id.rb_tab1);
        mRbCenter2 = (RadioButton) findViewById(R.id.rb_tab2);
    }

    private void initListener() {
        mTvBack.setOnClickListener(this);
        mRightBtn1.setOnClickListener(this);
        mRightBtn2.setOnClickListener(this);
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clickCenterTab(checkedId);
            }
        });

        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_web_back) {
            clickBack();
        } else if (id == R.id.tv_web_rightButton1) {
            clickRightButton(id);
            // Any right button click clears the home flag, so the next back press navigates back
            // instead of closing.
            mIsHomePage = false;
        } else if (id == R.id.tv_web_rightButton2) {
            clickRightButton(id);
            mIsHomePage = false;
        }
    }

    /**
     * Example: with snapshots [A, B] while on B, back goes to A, pops B and re-applies A's tabs
     * and buttons; if no snapshot remains after the pop, the toolbar is left as it is. Without
     * WebView history the activity finishes.
     */
    private void clickBack() {
        if (mIsHomePage) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                if (mNavigationStack.size() != 0) {
                    mNavigationStack.pop();
                }
                if (mNavigationStack.size() != 0) {
                    // The current page's entry is popped and the entry below it is used to
                    // restore the toolbar for the page being returned to.
                    Map<Integer, Object> stackEntry = mNavigationStack.peek();
                    NavigationItem centerItem1 = (NavigationItem) stackEntry.get(R.id.rb_tab1);
                    NavigationItem centerItem2 = (NavigationItem) stackEntry.get(R.id.rb_tab2);
                    NavigationItem rightItem1 = (NavigationItem) stackEntry.get(R.id.tv_web_rightButton1);
                    NavigationItem rightItem2 = (NavigationItem) stackEntry.get(R.id.tv_web_rightButton2);
                    if (DBG) {
                        Log.i(TAG, "onClick: 弹栈" + mNavigationStack.size() + "------------- title="
                                + mWebView.getTitle() + "," + stackItemToString(stackEntry));
                    }
                    // The overload is picked by which items exist: a second item without a first
                    // hides all, since only the one-argument form can show a single control.
                    if (centerItem1 != null && centerItem2 != null) {
                        setNavigationCenterButton(centerItem1, centerItem2);
                    } else if (centerItem1 != null && centerItem2 == null) {
                        setNavigationCenterButton(centerItem1);
                    } else {
                        setNavigationCenterButton();
                    }

                    if (rightItem1 != null && rightItem2 != null) {
                        setNavigationRightButton(rightItem1, rightItem2);
                    } else if (rightItem1 != null && rightItem2 == null) {
                        setNavigationRightButton(rightItem1);
                    } else {
                        setNavigationRightButton();
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected WebChromeClient makeChromeClient() {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each time progress reaches 100 a snapshot is taken; putNavigation2Stack replaces
                // a top entry with the same URL, so repeated reports for one page do not grow the
                // stack.
                if (newProgress == 100) {
                    mPbProgress.setVisibility(View.GONE);
                    putNavigation2Stack(view);

                } else {
                    if (mPbProgress.getVisibility() == View.GONE) {
                        mPbProgress.setVisibility(View.VISIBLE);
                    }
                    mPbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (DBG) {
                    Log.i(TAG, "onReceivedTitle: " + title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling and returning true suppresses every JavaScript alert: no dialog
                // appears and the page's alert call returns at once.
                result.cancel();
                return true;
            }
        };
    }

    /**
     * Records titles on mTitleStack as one-key maps under "title", separate from the navigation
     * snapshots.
     */
    private void putTitleToStack(WebView view, String title) {
        Map<String, String> peek = null;
        if (mTitleStack.size() > 0) {
            peek = mTitleStack.peek();
        }
        if (peek != null && view.getUrl().equals(peek.get("title"))) {
            mTitleStack.pop();
        }
        Map<String, String> item = new HashMap<>();
        item.put("title", title);
        mTitleStack.push(item);
        if (DBG) {
            Log.i(TAG, "putTitleToStack: 栈长度:" + mTitleStack.size() + ",title:" + title);
        }
    }

    /**
     * Dedup applies only to the top entry: reloading B on [A, B] replaces B with a fresh snapshot,
     * while visiting A, B, A pushes a second A.
     */
    private void putNavigation2Stack(WebView view) {
        String url = view.getUrl();
        Map<Integer, Object> peek = null;
        //判断url是否重复,并弹出栈顶
        if (mNavigationStack.size() > 0) {
            peek = mNavigationStack.peek();
        }
        //如果url重复无记录到栈中
        if (peek != null && url.equals(peek.get(STACK_URL))) {
            mNavigationStack.pop();
        }

        //压栈
        Map<Integer, Object> item = new HashMap<>();
        // Copies the current item references out of the maps; later setter calls put new items
        // rather than editing these, so the snapshot keeps what is on screen now.
        item.put(STACK_URL, url);
        item.put(R.id.tv_web_rightButton1, mNavigationRightItemMap.get(R.id.tv_web_rightButton1));
        item.put(R.id.tv_web_rightButton2, mNavigationRightItemMap.get(R.id.tv_web_rightButton2));
        item.put(R.id.rb_tab1, mNavigationCenterItemMap.get(R.id.rb_tab1));
        item.put(R.id.rb_tab2, mNavigationCenterItemMap.get(R.id.rb_tab2));
        mNavigationStack.push(item);

        if (DBG) {
            Log.i(TAG, "onProgressChanged: 压栈,栈长度:" + mNavigationStack.size()
                    + "-----------标题:" + view.getTitle() + "," + stackItemToString(item));
        }
    }

    private void setTitle(String title) {
        // Null or empty hides the title view rather than showing blank text.
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    /**
     * Returns null for a button with empty text, otherwise a new item carrying only the button's
     * text.
     */
    private NavigationItem getNavigationItem(Button button) {
        NavigationItem item = new NavigationItem();
        CharSequence text = button.getText();
        if (TextUtils.isEmpty(text)) {
            item = null;
        } else {
            item.setText(text.toString());
        }
        return item;
    }

    public void setNavigationRightButton() {
        mRightBtn1.setVisibility(View.GONE);
        mRightBtn2.setVisibility(View.GONE);
        // Null entries let later snapshots and clicks see that the buttons are hidden.
        mNavigationRightItemMap.put(mRightBtn1.getId(), null);
        mNavigationRightItemMap.put(mRightBtn2.getId(), null);
    }

    /**
     * 设置一个按钮
     *
     * @param navigationItem
     */
    public void setNavigationRightButton(NavigationItem navigationItem) {
        mRightBtn1.setVisibility(View.VISIBLE);
        mRightBtn2.setVisibility(View.GONE);
        // Only the second entry is cleared here; setRightButtonByItem records the first.
        mNavigationRightItemMap.put(mRightBtn2.getId(), null);
        setRightButtonByItem(mRightBtn1, navigationItem);
    }

    /**
     * 设置两个按钮
     *
     * @param navigationItem
     * @param navigationItem1
     */
    public void setNavigationRightButton(NavigationItem navigationItem, NavigationItem navigationItem1) {
        mRightBtn1.setVisibility(View.VISIBLE);
        mRightBtn2.setVisibility(View.VISIBLE);
        // setRightButtonByItem records both items and also makes each button visible.
        setRightButtonByItem(mRightBtn1, navigationItem);
        setRightButtonByItem(mRightBtn2, navigationItem1);
    }

    /**
     * 隐藏所有tab
     */
    public void setNavigationCenterButton() {
        // Walks every child of the tab group, so any extra children are hidden too, each recorded
        // as null by its id.
        for (int i = 0; i < mRgTab.getChildCount(); i++) {
            View childAt = mRgTab.getChildAt(i);
            childAt.setVisibility(View.GONE);
            mNavigationCenterItemMap.put(childAt.getId(), null);
        }
    }

    /**
     * 设置一个tab
     *
     * @param navigationItem
     */
    public void setNavigationCenterButton(NavigationItem navigationItem) {
        // Children are used by index and cast to RadioButton, so the first two children of the
        // group must be the two tabs.
        mRgTab.getChildAt(0).setVisibility(View.VISIBLE);
        mRgTab.getChildAt(1).setVisibility(View.GONE);
        mNavigationCenterItemMap.put(mRgTab.getChildAt(1).getId(), null);
        setCenterTabByItem((RadioButton) mRgTab.getChildAt(0), navigationItem);
    }

    /**
     * 设置两个tab
     *
     * @param navigationItem
     * @param navigationItem1
     */
    public void setNavigationCenterButton(NavigationItem navigationItem, NavigationItem navigationItem1) {
        mRgTab.getChildAt(0).setVisibility(View.VISIBLE);
        mRgTab.getChildAt(1).setVisibility(View.VISIBLE);
        setCenterTabByItem((RadioButton) mRgTab.getChildAt(0), navigationItem);
        setCenterTabByItem((RadioButton) mRgTab.getChildAt(1), navigationItem1);
    }


    /**
     * navigationItem must not be null, since its text is read directly. An empty color falls back
     * to the tab text selector resource, read through the API 23 overload with no theme where
     * available; an unparsable color is caught and the previous color stays.
     */
    private void setCenterTabByItem(Button button, NavigationItem navigationItem) {
        mNavigationCenterItemMap.put(button.getId(), navigationItem);
        button.setVisibility(View.VISIBLE);
        button.setText(navigationItem.getText());
        if (TextUtils.isEmpty(navigationItem.getTextColor())) {
            Resources resources = getResources();
            ColorStateList colorStateList = null;
            if (Build.VERSION.SDK_INT >= 23) {
                colorStateList = resources.getColorStateList(R.color.selector_tabbar_text, null);
            } else {
                colorStateList = resources.getColorStateList(R.color.selector_tabbar_text);
            }
            button.setTextColor(colorStateList);
        } else {
            try {
                button.setTextColor(Color.parseColor(navigationItem.getTextColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checked state is applied only for NavigationCenterItem; a plain NavigationItem leaves
        // the tab's check state unchanged.
        if (button instanceof RadioButton && navigationItem instanceof NavigationCenterItem) {
            ((RadioButton) button).setChecked(((NavigationCenterItem) navigationItem).isChecked());
        }
    }

    private void setRightButtonByItem(Button button, NavigationItem navigationItem) {
        mNavigationRightItemMap.put(button.getId(), navigationItem);
        button.setVisibility(View.VISIBLE);
        button.setText(navigationItem.getText());
        if (TextUtils.isEmpty(navigationItem.getTextColor())) {
            // Buttons without a color fall back to a fixed light grey, unlike tabs, which use a
            // selector.
            button.setTextColor(Color.parseColor("#eeeeee"));
        } else {
            try {
                // Color.parseColor throws IllegalArgumentException on unknown formats; the button
                // then keeps its previous color.
                button.setTextColor(Color.parseColor(navigationItem.getTextColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the item recorded for the clicked button as JSON to the page's "onClickRightItembar"
     * handler; a button with no item sends the text "null", and the page's reply is only logged.
     */
    private void clickRightButton(int id) {
        NavigationItem item = mNavigationRightItemMap.get(id);
        Gson gson = new Gson();
        String jsonItem = gson.toJson(item);
        mWebView.callHandler("onClickRightItembar", jsonItem, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (DBG) {
                    Log.i(TAG, "js 返回的结果:" + data);
                }
            }
        });
    }

    /**
     * Receives the newly checked tab id from the group listener; an id with no recorded item, such
     * as -1 when the selection is cleared, is sent as "null".
     */
    private void clickCenterTab(int id) {
        NavigationCenterItem item = (NavigationCenterItem) mNavigationCenterItemMap.get(id);
        Gson gson = new Gson();
        String jsonItem = gson.toJson(item);
        mWebView.callHandler("onClickCenterItembar", jsonItem, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (DBG) {
                    Log.i(TAG, "js 返回的结果:" + data);
                }
            }
        });
    }

    /**
     * Joins the texts of item values with no separator, skipping the URL string and null entries,
     * for debug logging.
     */
    private String stackItemToString(Map<Integer, Object> item) {
        StringBuffer stringBuffer = new StringBuffer("");
        for (Map.Entry<Integer, Object> entry : item.entrySet()) {
            if (entry.getValue() instanceof NavigationItem) {
                String text = ((NavigationItem) entry.getValue()).getText();
                if (text == null) {
                    text = "";
                }
                stringBuffer.append(text);

                if (DBG) {
                    Log.i(TAG, "printMap: " + entry.getKey() + "=" + ((NavigationItem) entry.getValue()).getText() + ",");
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Both overrides only delegate to the base client.
     */
    protected NJBridgeWebViewClient makeWebViewClient() {
        return new NJBridgeWebViewClient(mWebView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };
    }

    public void setNavigationTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key is always consumed and routed through clickBack, so the system never
        // handles it directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void isHomePage(boolean isHomePage) {
        this.mIsHomePage = isHomePage;
    }

    /**
     * Clearing history makes canGoBack false, so a back press off the home page finishes the
     * activity; clearCache(true) also deletes cached files on disk. mNavigationStack is left
     * unchanged.
     */
    public void clearWebViw() {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes the activity when run; created in onCreate and kept in mMyRunnable.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            finish();
        }
    }
}
