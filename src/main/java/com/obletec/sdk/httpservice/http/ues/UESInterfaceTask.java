/*
 * Base for request tasks: it holds 12-second connect and read timeouts in milliseconds and the
 * client each subclass creates per request.
 */
package com.obletec.sdk.httpservice.http.ues;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class UESInterfaceTask
{
    /** 连接超时时间  */ 
    protected int DEFAULT_CONNECT_TIMEOUT = 12 * 1000; // 单位是毫秒
    /** socket超时时间 */ 
    protected int DEFAULT_SOCKET_TIME = 12 * 1000; // 单位是毫秒
    
    protected DefaultHttpClient httpClient = null;
    
    public UESInterfaceTask()
    {
    }
}
