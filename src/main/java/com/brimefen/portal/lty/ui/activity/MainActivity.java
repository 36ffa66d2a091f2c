/*
 * Main tabbed screen: it creates a DoubleClickExitHelper, initialises MainDelegate, and routes
 * results of activities it launched back to the tab or fragment that asked for them. Successful
 * results with a known request code are handled and mostly return early. Anything else falls
 * through to the superclass and then to the Umeng SSO handler registered for that code. The back
 * key is offered first to the delegate, then to the double-press exit helper.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brimefen.portal.lty.DoubleClickExitHelper;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MainDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.fragment.HomeFragment;
import com.brimefen.portal.lty.ui.fragment.PublishFragment;
import com.brimefen.portal.lty.util.ShareUtil;
import com.umeng.socialize.sso.UMSsoHandler;

public class MainActivity extends BaseActivity<MainDelegate> {

    /**
     * Request codes for startActivityForResult; each value must stay distinct because
     * onActivityResult dispatches on the value alone, and 1004 and 1005 share the publish branch.
     */
    public static final int REQUEST_CODE_MSG_LOGIN = 1000;
    public static final int REQUEST_CODE_ATTENTION_LOGIN = 1001;
    public static final int REQUEST_CODE_QUE_LOGIN = 1002;
    public static final int REQUEST_CODE_SERVICE_LOGIN = 1003;
    public static final int REQUEST_CODE_PUBLISH_LOGIN = 1005;
    public static final int REQUEST_CODE_PUBLISH_PERFECT = 1004;
    public static final int REQUEST_CODE_PUBLISH_ADDRESS = 1006;
    public static final int REQUEST_CODE_TO_WEATHER = 1007;
    public static final int REQUEST_CODE_TO_NJFW = 1008;
    public static final int REQUEST_CODE_TO_NZB = 1009;

    private DoubleClickExitHelper mClickExitHelper;

    @Override
    protected Class<MainDelegate> getDelegateClass() {
        return MainDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClickExitHelper = new DoubleClickExitHelper();
        viewDelegate.init(this);
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Non-OK results, such as a cancelled screen, skip straight to the superclass and SSO
        // dispatch below.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_MSG_LOGIN) {
                // Selects the second tab and returns, so the SSO dispatch below is skipped.
                viewDelegate.mBottomGroup.check(R.id.tab_two);
                return;

            } else if (requestCode == REQUEST_CODE_ATTENTION_LOGIN) {
                viewDelegate.mBottomGroup.check(R.id.tab_four);
                return;

            } else if (requestCode == REQUEST_CODE_QUE_LOGIN) {

                // These two codes only show the under-construction notice and still reach the SSO
                // dispatch below.
                UIHelper.isBuilding();

            } else if (requestCode == REQUEST_CODE_SERVICE_LOGIN) {
                UIHelper.isBuilding();

            } else if (requestCode == REQUEST_CODE_PUBLISH_LOGIN || requestCode == REQUEST_CODE_PUBLISH_PERFECT) {

                // Position 2 in mFragments must hold the PublishFragment; a wrong type or missing
                // entry is caught and printed, after which control falls through to the SSO
                // dispatch.
                try {
                    ((PublishFragment) viewDelegate.mFragments.get(2)).handle4Login();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_CODE_PUBLISH_ADDRESS) {

                // A null data intent or a missing "key_location" extra also ends in the catch;
                // MyLocationActivity reads its result under the same key.
                try {
                    ((PublishFragment) viewDelegate.mFragments.get(2)).addressBack((ReverseGeoCodeResult) data.getParcelableExtra("key_location"));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_CODE_TO_WEATHER) {

                // The three home-page codes resume the pending action on the HomeFragment expected
                // at position 0, through that fragment's own delegate.
                try {
                    ((HomeFragment) viewDelegate.mFragments.get(0)).viewDelegate.toWeather();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_CODE_TO_NJFW) {

                try {
                    ((HomeFragment) viewDelegate.mFragments.get(0)).viewDelegate.toWebActivityForNJFW();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_CODE_TO_NZB) {

                try {
                    ((HomeFragment) viewDelegate.mFragments.get(0)).viewDelegate.toWebActivityForNZB();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /** SSO授权回调 */
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng looks up an SSO handler by request code; null means the code belongs to no SSO
        // flow, so nothing more happens.
        UMSsoHandler ssoHandler = ShareUtil.mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // True means the delegate consumed the press; only otherwise does the exit helper see
            // it.
            if (viewDelegate.onKeyBack()) {
                return true;
            } else {
                return mClickExitHelper.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that, when an instance is already in the task, the activities
     * above it are finished instead of stacking another copy.
     */
    public static void goToMainPage(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
