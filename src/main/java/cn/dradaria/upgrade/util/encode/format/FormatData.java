package cn.dradaria.upgrade.util.encode.format;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.util.Map;

/**
 * Encoding of the upgrade protocol's payload: the request parameters on the way out, the
 * response body on the way back.
 */
public interface FormatData {

    /**
     * Rewrites the map in place into the fields the request carries.
     */
    void encodeParms(Map<String, Object> parmaName2Value, String key, String iv)
            throws InterceptorClientException;

    /**
     * Returns the JSON text carried by a response body.
     */
    String decodeOuput(String data, String key, String iv) throws InterceptorClientException;
}
