package cn.dradaria.fan.bean;

/**
 * A game the game launcher marked for the auto fan: an app by its package, or a shortcut by its
 * label, id and label hash.
 */
public class GameAppInfo {
    private String packageName;
    private String label;
    private String shortcutId;
    /**
     * The task hash of the shortcut, kept as the decimal text the launcher stores.
     */
    private String labelHashCode;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public String getLabelHashCode() {
        return labelHashCode;
    }

    public void setLabelHashCode(String labelHashCode) {
        this.labelHashCode = labelHashCode;
    }

    @Override
    public String toString() {
        return "GameAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", label='" + label + '\'' +
                ", shortcutId='" + shortcutId + '\'' +
                ", labelHashCode='" + labelHashCode + '\'' +
                '}';
    }
}
