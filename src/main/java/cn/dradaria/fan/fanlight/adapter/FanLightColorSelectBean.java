/*
 * Holds one color choice: the string value reported to listeners when it is picked, the drawable
 * resource id drawn as its swatch, and a position index. It can be written to a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them (string, int, int),
 * so changing the order on one side only would scramble the values.
 */
package cn.dradaria.fan.fanlight.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class FanLightColorSelectBean implements Parcelable {
    private String fanLightColorSelectValue;
    private int fanLightColorSelectDrawableId;
    /**
     * The adapter in this package looks items up by list position and does not read this field.
     */
    private int positionIndex;

    public FanLightColorSelectBean() {
    }

    /**
     * Must read in the same order writeToParcel writes: value, drawable id, then position index.
     */
    protected FanLightColorSelectBean(Parcel in) {
        fanLightColorSelectValue = in.readString();
        fanLightColorSelectDrawableId = in.readInt();
        positionIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fanLightColorSelectValue);
        dest.writeInt(fanLightColorSelectDrawableId);
        dest.writeInt(positionIndex);
    }

    /**
     * Returns 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static CREATOR to rebuild beans and arrays of beans from a
     * Parcel.
     */
    public static final Creator<FanLightColorSelectBean> CREATOR = new Creator<FanLightColorSelectBean>() {
        @Override
        public FanLightColorSelectBean createFromParcel(Parcel in) {
            return new FanLightColorSelectBean(in);
        }

        @Override
        public FanLightColorSelectBean[] newArray(int size) {
            return new FanLightColorSelectBean[size];
        }
    };

    public String getFanLightColorSelectValue() {
        return fanLightColorSelectValue;
    }

    public void setFanLightColorSelectValue(String fanLightColorSelectValue) {
        this.fanLightColorSelectValue = fanLightColorSelectValue;
    }

    public int getFanLightColorSelectDrawableId() {
        return fanLightColorSelectDrawableId;
    }

    public void setFanLightColorSelectDrawableId(int fanLightColorSelectDrawableId) {
        this.fanLightColorSelectDrawableId = fanLightColorSelectDrawableId;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    /**
     * Lists all three fields, for logging.
     */
    @Override
    public String toString() {
        return "FanLightColorSelectBean{" +
                "fanLightColorSelectValue='" + fanLightColorSelectValue + '\'' +
                ", fanLightColorSelectDrawableId=" + fanLightColorSelectDrawableId +
                ", positionIndex=" + positionIndex +
                '}';
    }
}
