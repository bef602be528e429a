package com.obletec.sdk.httpservice.http.iinterface;

import java.io.InputStream;
import java.util.Map;

/**
 * Web服务接口
 * @category Http服务
 */
public interface ICM_HttpConnectOperation
{
    /**
     * POST请求数据的类型
     */
    static enum CM_PostEntityType
    {
        /**
         * Plain entity types send one body; the MULTIPART_ types below are the multipart
         * counterparts of file, string and stream values.
         */
        INPUTSTREAM_PARAMETER,  // 输入流
        FILE_PARAMETER,         // 文件
        STRING_PARAMETER,       // 字符串
        MULTIPART_FILE_PARAMETER,
        MULTIPART_STRING_PARAMETER,
        MULTIPART_INPUTSTREAM_PARAMETER
    }
    
    /**
     * 发送的请求方式
     */
    static enum CM_HttpRequestType
    {
        /**
         * The HTTP method passed to executeRequest.
         */
        GET,
        POST,
        PUT,
        /**
         * Implementations choose per method how, or whether, entities from addHttpEntity are sent.
         */
        DELETE
    }
    
    /**
     * 添加HTTP请求头部请求。<br>
     * 一次性添加许多HTTP请求头部
     * @param headers 请求头部队列。使用Map数组保存所有相关属性。
     */
    public void addHeaders(Map headers);
    
    /**
     * 添加POST请求的数据
     * @param type 请求实体的类型
     * @param value 值
     */
    public void addHttpEntity(CM_PostEntityType type, Object value);
    
    /**
     * 执行相应请求<br>
     * 此接口仅在需要发送Http请求时调用<br>
     * @param url Http请求的URL地址;
     * @param type 请求方式
     * @param isImportant 是否是重要的消息
     * @return Http请求是否成功
     */
    public boolean executeRequest(String url, 
                                  CM_HttpRequestType type, 
                                  boolean isImportant);
    
    /**
     * 获取HTTP请求返回的Code
     * @return 返回Http请求的Code，int 类型
     */
    public int getResponseCodeToInt();
    
    /**
     * 获取HTTP请求返回的InputStream
     * @return 返回HTTP请求的返回流。InputStream 类型
     */
    public InputStream getResponseEntityStream();
    
    /**
     * 获取服务器返回的头部信息
     * @param headerName 
     * @return String 返回http请求response的头部信息（header）
     */
    public String getResponseHeader(String headerName);
    
    /**
     * 设置连接超时时间
     * @param connectionTimout 连接超时，单位是毫秒
     * @return 无返回
     */
    public void setConnectTimeout(int connectionTimout);
    
    /**
     * 设置读取超时时间
     * @param socketTimeout 读取超时，单位是毫秒
     * @return 无返回
     */
    public void setSocketTimeout(int socketTimeout);
}
