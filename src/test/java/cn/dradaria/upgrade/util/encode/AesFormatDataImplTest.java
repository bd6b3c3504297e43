/*
 * Exercises AesFormatDataImpl and ReportResponse. encodeParms rewrites a parameter map in place
 * into auth_token_id plus one encrypted data string. decodeOuput turns that string back into JSON
 * of the remaining parameters, but only with the same secret. ReportResponse.isOK accepts only a
 * JSON body whose code is 0.
 */
package cn.dradaria.upgrade.util.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.dradaria.upgrade.model.ReportResponse;
import cn.dradaria.upgrade.util.encode.format.AesFormatDataImpl;
import cn.dradaria.upgrade.util.encode.format.FormatData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The protocol's payload: request parameters encrypted round trip, and the report answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AesFormatDataImplTest {
    private final FormatData format = new AesFormatDataImpl();

    @Test
    public void encodedParamsKeepAuthTokenReadableAndDecodeBack() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("auth_token_id", "app-key");
        params.put("version_code", 3);
        params.put("unique_key", "10001");
        // A null value must not reach the encrypted payload; has("check_sum") is checked after the
        // round trip.
        params.put("check_sum", null);

        format.encodeParms(params, "secret", "app-key");

        // After encoding, the map holds only auth_token_id, left as given, and data; the other
        // three entries have gone into data.
        assertEquals(2, params.size());
        assertEquals("app-key", params.get("auth_token_id"));
        String data = (String) params.get("data");
        // The pattern allows only letters, digits, underscore and hyphen, so the string carries no
        // '+', '/', '=' or whitespace.
        assertTrue(data, data.matches("[A-Za-z0-9_-]+"));
        // A trailing newline is appended to show that decodeOuput accepts a body ending in a line
        // break.
        JSONObject json = new JSONObject(format.decodeOuput(data + "\n", "secret", "app-key"));
        assertEquals(3, json.getInt("version_code"));
        assertEquals("10001", json.getString("unique_key"));
        assertFalse(json.has("check_sum"));
        // auth_token_id travels in the clear beside data and is not repeated inside the encrypted
        // JSON.
        assertFalse(json.has("auth_token_id"));
    }

    @Test
    public void wrongSecretDoesNotDecode() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("version_code", 3);
        format.encodeParms(params, "secret", "app-key");
        try {
            // Decoding with a different secret must throw InterceptorClientException; returning
            // normally reaches fail().
            format.decodeOuput((String) params.get("data"), "other", "app-key");
            fail();
        } catch (InterceptorClientException expected) {
        }
    }

    @Test
    public void reportIsOkOnlyForCodeZero() {
        assertTrue(ReportResponse.isOK("{\"code\":0,\"message\":\"success\"}\n"));
        assertFalse(ReportResponse.isOK("{\"code\":2005}"));
        // A plain-text answer such as server_busy is not JSON and must count as not OK rather than
        // throw.
        assertFalse(ReportResponse.isOK("server_busy"));
        assertFalse(ReportResponse.isOK(""));
        assertFalse(ReportResponse.isOK(null));
    }
}
