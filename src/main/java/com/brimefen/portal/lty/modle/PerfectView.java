/*
 * Groups a list of PerfectViewItem entries under a group id. Both are plain properties, and the
 * setter stores the list as given, with no copy or null check.
 */
package com.brimefen.portal.lty.modle;

import java.util.List;

/**
 * 一组配置项的界面：组号与其各项
 */
public class PerfectView {

    private String groupId;
    private List<PerfectViewItem> itemList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<PerfectViewItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<PerfectViewItem> itemList) {
        this.itemList = itemList;
    }
}
