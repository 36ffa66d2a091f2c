/*
 * Holds a group id and a list of PerfectInfo rows, and the @SerializedName annotations tell Gson
 * to read the JSON keys group_id and rows into groupId and rows.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;
import com.brimefen.portal.lty.modle.PerfectInfo;

import java.io.Serializable;
import java.util.List;

public class PerfectInfoResp implements Serializable {
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("rows")
    private List<PerfectInfo> rows;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<PerfectInfo> getRows() {
        return rows;
    }

    public void setRows(List<PerfectInfo> rows) {
        this.rows = rows;
    }
}
