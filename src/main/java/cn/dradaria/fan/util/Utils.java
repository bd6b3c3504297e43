/*
 * Reads and writes node paths: writes and callback reads are delegated to the wrapper, while the
 * overload that returns a String reads the path directly as a file.
 */
package cn.dradaria.fan.util;

import com.talletia.shared.wrapper.GameAssistControllerWrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.function.Consumer;

public class Utils {
    private static final String TAG = "Utils";

    public static void setNodeValue(String nodePath, String value) {
        // Logs only after the wrapper call returns.
        GameAssistControllerWrapper.writeNode(nodePath, value);
        FLog.i(TAG, "[setNodeValue] nodePath: " + nodePath + ", value: " + value);
    }

    public static void readNodeValue(String nodePath, Consumer<String> callback) {
        // When and on which thread the callback runs is up to the wrapper.
        GameAssistControllerWrapper.readNode(nodePath, callback);
    }

    /**
     * Returns the file's first line, or "" on any failure; an empty file gives null.
     */
    public static String readNodeValue(String nodePath) {
        String value = "";
        try (BufferedReader br = new BufferedReader(new FileReader(nodePath))) {
            value = br.readLine();
        } catch (Exception e) {
            FLog.e(TAG, "fail to read node value !");
        }
        return value;
    }
}
