package com.studio.mhunter.flutter.youtubeData;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video, or one playlist when it stands for a chart or genre tile (its id is then the
 * playlist's id). Two videos with the same id are equal, so the player's queue finds a video
 * again whichever list it came from.
 */
public class YoutubeVideo implements Parcelable {

    private final String id;
    private final String title;
    private final String description;
    private final String channelTitle;
    private final String thumbnailURL;
    // "mm:ss"
    private final String duration;
    private final String views;
    // The rank in its playlist, 0 when it has none.
    private final int position;
    // The chart label such as "1/5"; null for genres and videos.
    private final String pages;

    public YoutubeVideo(String id, String title, String description, String channelTitle, String thumbnailURL,
                        String duration, String views, int position, String pages, Context context) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.channelTitle = channelTitle;
        this.thumbnailURL = thumbnailURL;
        this.duration = duration;
        this.views = views;
        this.position = position;
        this.pages = pages;
    }

    private YoutubeVideo(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        channelTitle = in.readString();
        thumbnailURL = in.readString();
        duration = in.readString();
        views = in.readString();
        position = in.readInt();
        pages = in.readString();
    }

    public static final Creator<YoutubeVideo> CREATOR = new Creator<YoutubeVideo>() {
        @Override
        public YoutubeVideo createFromParcel(Parcel in) {
            return new YoutubeVideo(in);
        }

        @Override
        public YoutubeVideo[] newArray(int size) {
            return new YoutubeVideo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(channelTitle);
        dest.writeString(thumbnailURL);
        dest.writeString(duration);
        dest.writeString(views);
        dest.writeInt(position);
        dest.writeString(pages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof YoutubeVideo && id != null && id.equals(((YoutubeVideo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getDuration() {
        return duration;
    }

    public String getViews() {
        return views;
    }

    public int getPosition() {
        return position;
    }

    public String getPages() {
        return pages;
    }
}
