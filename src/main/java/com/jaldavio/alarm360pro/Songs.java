package com.jaldavio.alarm360pro;

/**
 * A tone for an alarm: a bundled res/raw tone, or with raw 99 a music file on the device at mPath.
 */
public class Songs {
    private long id;
    private String songTitle;
    private String mPath;
    private int raw;

    public Songs(long id, String songTitle, String mPath, int raw) {
        this.id = id;
        this.songTitle = songTitle;
        this.mPath = mPath;
        this.raw = raw;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getmPath() {
        return mPath;
    }

    public int getRaw() {
        return raw;
    }
}
