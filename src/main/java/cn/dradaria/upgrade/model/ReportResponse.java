package cn.dradaria.upgrade.model;

import org.json.JSONObject;

/**
 * The update server's answer to a report.
 */
public class ReportResponse {

    /**
     * True only for a JSON body whose code is 0; null, "server_busy" or anything else gives false.
     */
    public static boolean isOK(String json) {
        if (json == null) {
            return false;
        }
        try {
            // A missing or non-integer code, or text that is not a JSON object, throws and so ends
            // in false.
            return new JSONObject(json).getInt("code") == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
