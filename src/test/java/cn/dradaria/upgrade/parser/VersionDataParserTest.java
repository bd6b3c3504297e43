/*
 * Pins how VersionDataParser maps the server's JSON answer. Code 0 with data.update true yields a
 * filled VersionData. Code 0 with update false, and code 2004, yield a VersionData that reports no
 * update. Code 2001, text that is not JSON, an empty string and null all yield null.
 */
package cn.dradaria.upgrade.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dradaria.upgrade.model.VersionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionDataParserTest {

    @Test
    public void codeZeroWithUpdateGivesTheNewVersion() {
        VersionData data = VersionDataParser.parse("{\"code\":0,\"data\":{\"update\":true,"
                + "\"apk_url\":\"http://127.0.0.1/files/x\",\"version\":\"2.0\",\"check_sum_new\":\"abc\","
                + "\"from_version_code\":1,\"to_version_code\":2,\"check_sum_patch\":\"def\","
                + "\"file_size\":42,\"package_name\":\"cn.dradaria.fan\"}}");

        assertTrue(data.isUpdate());
        assertEquals("http://127.0.0.1/files/x", data.getApkUrl());
        assertEquals("abc", data.getCheckSumNew());
        // The version codes arrive as JSON numbers but are read back as strings, so 1 becomes "1".
        assertEquals("1", data.getFromVersionCode());
        assertEquals("2", data.getToVersionCode());
        assertEquals("def", data.getCheckSumPatch());
        assertEquals(42, data.getFileSize());
        assertEquals("cn.dradaria.fan", data.getPackageName());
    }

    @Test
    public void noUpdateAndCode2004GiveNoVersion() {
        assertFalse(VersionDataParser.parse("{\"code\":0,\"data\":{\"update\":false}}").isUpdate());
        assertFalse(VersionDataParser.parse("{\"code\":2004,\"message\":\"no upgrade\"}").isUpdate());
    }

    @Test
    public void otherCodesAndBadBodiesGiveNull() {
        // Code 2001 gives null both with a message and without one.
        assertNull(VersionDataParser.parse("{\"code\":2001,\"message\":\"unique_key is empty\"}"));
        assertNull(VersionDataParser.parse("{\"code\":2001}"));
        assertNull(VersionDataParser.parse("not json"));
        assertNull(VersionDataParser.parse(""));
        assertNull(VersionDataParser.parse(null));
    }
}
