package com.brimeria.model;

import c.a.e_2;
import c.a.h.a_2;
import c.a.h.b_2;
import c.a.i.d_2;
import c.d.c.x.c_2;

import java.util.List;

@b_2(name = "ItemResultModels")
public class ItemResultModel extends e_2 {

    @a_2
    String image;
    String image2;
    @c_2("id")
    @a_2(unique = true, onUniqueConflict = a_2.a_3.REPLACE)
    String musicId;

    String serverTime;
    String playListID;
    String singer_image;
    @a_2
    String title;
    @a_2
    String singer;
    private long fromMyMusicIndex = -1;
    String from;
    String fromId;
    String action;

    public static List<ItemResultModel> getAllFromDB() {
        try {
            return new d_2().a(ItemResultModel.class).b();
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
