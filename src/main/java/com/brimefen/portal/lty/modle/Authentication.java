/*
 * Serializable holder for a user's authentication type, review state, description and state time,
 * with public fields and no logic.
 */
package com.brimefen.portal.lty.modle;

import java.io.Serializable;

public class Authentication implements Serializable{

    public int authType;//TYPE_ENTERPRICE=2;TYPE_PERSONAL=1;TYPE_NULL=0;
    public String authState;//审核状态；Y审核成功，N审核失败；DSH待审核，null为从未审核
    public String authDesc;//说明
    public String authStateDate;//时间
}
