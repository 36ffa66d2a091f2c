/*
 * Read-only model of one banner ad: the image URL to display and the web URL that is opened when
 * the ad is tapped.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

/**
 * 首页轮播广告：图片地址与点击打开的网页
 */
public class AdImgResp extends BaseModel {

    private String file_url;
    private String web_url;

    public String getFile_url() {
        return file_url;
    }

    public String getWeb_url() {
        return web_url;
    }
}
