/*
 * Read-only view of the current search state on both the buy and sale sides: category and spec
 * items, search text and selected parameter lists.
 */
package com.brimefen.portal.lty.intf;

import com.brimefen.portal.lty.resp.ConfigResp;

import java.util.List;

public interface SearchHelpListener {
    ConfigResp.CodeItem getBuyCategoryItem();

    ConfigResp.CodeItem getBuySpecItem();

    ConfigResp.CodeItem getSaleCategoryItem();

    ConfigResp.CodeItem getSaleSpecItem();

    String getSaleSearchText();

    String getBuySearchText();

    List<ConfigResp.ParamData> getBuySelectParamDatas();

    List<ConfigResp.ParamData> getSaleSelectParamDatas();
}
