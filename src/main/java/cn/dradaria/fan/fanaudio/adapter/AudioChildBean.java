package cn.dradaria.fan.fanaudio.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One startup sound: "none", a default sound from assets, or a song / cut sound on storage.
 */
public class AudioChildBean implements Parcelable {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FROM_ASSET = 1;
    public static final int TYPE_FROM_STORAGE = 2;

    private int id;
    private String title;
    private String displayName;
    private String path;
    private int duration;
    private String durationStr;
    private String albums;
    private String artist;
    private long size;
    private String mime_type;
    private int type;
    private int soundId;

    public AudioChildBean() {
    }

    protected AudioChildBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        displayName = in.readString();
        path = in.readString();
        duration = in.readInt();
        durationStr = in.readString();
        albums = in.readString();
        artist = in.readString();
        size = in.readLong();
        mime_type = in.readString();
        type = in.readInt();
        soundId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeString(durationStr);
        dest.writeString(albums);
        dest.writeString(artist);
        dest.writeLong(size);
        dest.writeString(mime_type);
        dest.writeInt(type);
        dest.writeInt(soundId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioChildBean> CREATOR = new Creator<AudioChildBean>() {
        @Override
        public AudioChildBean createFromParcel(Parcel in) {
            return new AudioChildBean(in);
        }

        @Override
        public AudioChildBean[] newArray(int size) {
            return new AudioChildBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    @Override
    public String toString() {
        return "AudioChildBean{id=" + id + ", title=" + title + ", displayName=" + displayName
                + ", path=" + path + ", duration=" + duration + ", type=" + type
                + ", soundId=" + soundId + "}";
    }
}
