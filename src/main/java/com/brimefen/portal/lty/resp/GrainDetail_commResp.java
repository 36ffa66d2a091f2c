package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

/**
 * 分类信息及商品详细参数
 */

public class GrainDetail_commResp extends BaseModel {
}
