/*
 * Stand-in for xUtils 2's RequestParams: the body entity and its content type, as HttpUtils sends
 * them.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class RequestParams {

    private HttpEntity bodyEntity;
    private String contentType = "application/octet-stream";

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() throws IOException {
        return bodyEntity == null ? new byte[0] : EntityUtils.toByteArray(bodyEntity);
    }
}
