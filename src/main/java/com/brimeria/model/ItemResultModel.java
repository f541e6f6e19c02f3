/*
 * Defines the common item record used by list, search, album and track responses, and also the
 * "ItemResultModels" table. Only image, ID, title and singer carry @Column, so they are the only
 * fields saved. Origin, action, playlist ID, second image, singer image and server time live only
 * in memory. AlbumResult and MusicResult extend this class.
 */
package com.brimeria.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "ItemResultModels")
public class ItemResultModel extends Model {

    @Column
    String image;
    String image2;
    /**
     * The server's "id" maps here and is exposed through getItemId and setItemId. As a unique
     * column with REPLACE, saving a duplicate ID overwrites the earlier row.
     */
    @SerializedName("id")
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    String musicId;

    String serverTime;
    String playListID;
    String singer_image;
    @Column
    String title;
    @Column
    String singer;
    /**
     * Stays -1 unless a caller sets it; no method in this class assigns it from the database.
     */
    private long fromMyMusicIndex = -1;
    String from;
    String fromId;
    String action;

    /**
     * Loads every saved row. Any exception yields null rather than an empty list, so callers must
     * check for null.
     */
    public static List<ItemResultModel> getAllFromDB() {
        try {
            return new Select().from(ItemResultModel.class).execute();
        } catch (Exception e) {
            return null;

        }
    }

    public String getAction() {
        return action;
    }

    public String getFrom() {
        return from;
    }

    public String getFromId() {
        return fromId;
    }

    public long getFromMyMusicIndex() {
        return fromMyMusicIndex;
    }

    public String getImage() {
        return image;
    }

    public String getImage2() {
        return image2;
    }

    public String getItemId() {
        return musicId;
    }

    public String getPlayListID() {
        return playListID;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getSinger() {
        return singer;
    }

    public String getSinger_image() {
        return singer_image;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromMyMusicIndex(long fromMyMusicIndex) {
        this.fromMyMusicIndex = fromMyMusicIndex;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setItemId(String musicId) {
        this.musicId = musicId;
    }

    public void setPlayListID(String playListID) {
        this.playListID = playListID;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSinger_image(String singer_image) {
        this.singer_image = singer_image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
