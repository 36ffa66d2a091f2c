/* Stand-in for iFlytek's com.iflytek.cloud.InitListener: code 0 means ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
