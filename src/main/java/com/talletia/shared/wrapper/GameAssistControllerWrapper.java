package com.talletia.shared.wrapper;

import com.talletia.gameassist.GameAssistController;

import java.util.function.Consumer;

/**
 * Static pass-throughs to the game-assist system service: device node writes and reads, and the
 * full-screen activity resume reports.
 */
public class GameAssistControllerWrapper {
    /**
     * Goes through the service's singleton. The value is handed over unchanged.
     */
    public static void writeNode(String path, String value) {
        GameAssistController.getInstance().writeNode(path, value);
    }

    /**
     * The value is handed to the callback instead of being returned.
     */
    public static void readNode(String path, Consumer<String> callback) {
        GameAssistController.getInstance().readNode(path, callback);
    }

    /**
     * Registers on the same singleton that writeNode and readNode use.
     */
    public static void registerFullActivityResumedCallback(GameAssistController.FullActivityResumedCallback callback) {
        GameAssistController.getInstance().registerFullActivityResumedCallback(callback);
    }
}
