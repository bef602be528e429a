/*
 * Exposes a static proxy type, either PROXY or NO_PROXY, through getProxyType, which returns null
 * until the field is assigned.
 */
package com.obletec.sdk.httpservice.netstate;

/**
 * 网络连接变化资讯类
 * @category 网络连接变化资讯类。
 * 
 */
public class NetState
{
    public enum CM_ProxyType { PROXY, NO_PROXY }

    private static CM_ProxyType mProxyType;
    private static boolean mListening = false;

    /**
     * 获取网络连接类型，即Proxy网络或非Proxy网络
     * 
     * @return CM_ProxyType
     */
    public static CM_ProxyType getProxyType()
    {
        return mProxyType;
    }
}
