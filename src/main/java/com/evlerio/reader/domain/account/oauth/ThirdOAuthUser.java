package com.evlerio.reader.domain.account.oauth;

/**
 * 第三方登录数据实体
 */
public class ThirdOAuthUser {

    /**
     * 第三方账号名称
     */
    public String mNickName;

    /**
     * 第三方账号id
     */
    public String mUserId;

}
