package cn.dradaria.upgrade.api;

import cn.dradaria.upgrade.util.NuLog;

/**
 * the run mode of downloading, which can be converted to and from a String
 */
public abstract class RunMode {
    /**
     * the tag of this class
     */
    private static final String TAG = "RunMode";
    /**
     * Control character 2 separates fields, so titles containing it will not round-trip.
     */
    private static final String SPLIT_CHAR = String.valueOf((char) 2);

    public RunMode() {
    }

    /**
     * the Background mode to set
     */
    public static class BackgroundRunMode extends RunMode {
        public BackgroundRunMode() {
        }

        /**
         * Ignores its data because the Background form carries no fields beyond the mode letter.
         */
        public static BackgroundRunMode unparcel(String data) {
            return new BackgroundRunMode();
        }

        @Override
        public String parcel() {
            StringBuilder sb = new StringBuilder();
            sb.append(MODE_B);
            sb.append(SPLIT_CHAR);
            return sb.toString();
        }
    }

    /**
     *  the Foreground mode to set
     */
    public static class ForegroundRunMode extends RunMode {
        private int resIcon;
        private String title;

        public ForegroundRunMode(int resIcon, String title) {
            this.resIcon = resIcon;
            this.title = title;
        }

        public int getNotificationIcon() {
            return resIcon;
        }

        public String getNotificationTitle() {
            return title;
        }

        @Override
        public String parcel() {
            StringBuilder sb = new StringBuilder();
            sb.append(MODE_F);
            sb.append(SPLIT_CHAR);
            sb.append(resIcon);
            sb.append(SPLIT_CHAR);
            sb.append(title);
            return sb.toString();
        }
    }

    /**
     * parse a String back to a mode; falls back to the Background mode on error
     */
    public static RunMode unparcel(String data) {
        RunMode mode;
        try {
            // A missing field, a bad icon number or null data throws, and the catch turns any of
            // these into Background mode.
            String[] fields = data.split(SPLIT_CHAR, -1);
            if (MODE_F.equals(fields[0])) {
                int resIcon = Integer.parseInt(fields[1]);
                String title = fields[2];
                mode = new ForegroundRunMode(resIcon, title);
            } else {
                mode = new BackgroundRunMode();
            }
        } catch (Exception e) {
            NuLog.w(TAG, "unparcel error:" + data);
            mode = new BackgroundRunMode();
        }
        return mode;
    }

    /**
     * convert the mode to a String
     * @return the String form of the mode
     */
    public abstract String parcel();

    private static final String MODE_B = "B";
    private static final String MODE_F = "F";
}
