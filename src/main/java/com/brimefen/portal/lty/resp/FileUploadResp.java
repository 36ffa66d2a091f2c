/*
 * Represents one entry of a file upload response and gives the URL of the uploaded file.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * 文件上传返回的一项
 */
public class FileUploadResp extends BaseModel {

    /**
     * Gson maps the JSON key file_url onto this camel-case field.
     */
    @SerializedName("file_url")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
