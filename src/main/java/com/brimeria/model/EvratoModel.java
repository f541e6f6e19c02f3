/*
 * Holds a parsed response made of an integer error code and a list of result groups. Each group
 * carries a type, source, title, id and action, plus a list of items. Each item carries its
 * display fields (title, image, singer, url) and where it came from. The outer class has getters
 * only, so its two fields are filled from outside the shown setters, while both nested classes are
 * filled through plain setters.
 */
package com.brimeria.model;

import java.util.ArrayList;
import java.util.List;

public class EvratoModel {

    private int error;
    /**
     * Stays null until populated, and getResult hands back this same list, so changes made by a
     * caller show up in the model.
     */
    private ArrayList<EvratoResult> result;

    public int getError() {
        return error;
    }

    public ArrayList<EvratoResult> getResult() {
        return result;
    }

    /**
     * One group of items sharing a source and an action; every field is package-private and
     * reached through a matching getter and setter.
     */
    public static class EvratoResult {


        /**
         * Boxed, so getType returns null when no type was set, and unboxing that into an int would
         * throw.
         */
        Integer type;
        String from;
        String fromId;
        String title;
        String id;
        String action;
        List<EvratoResultItem> items;
        /**
         * Defaults to false until setMore is called; its getter is isMore().
         */
        boolean isMore = false;

        public String getAction() {
            return action;
        }

        public String getFrom() {
            return from;
        }

        public String getFromId() {
            return fromId;
        }

        public String getId() {
            return id;
        }

        public List<EvratoResultItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public Integer getType() {
            return type;
        }

        public boolean isMore() {
            return isMore;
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

        public void setId(String id) {
            this.id = id;
        }

        public void setItems(List<EvratoResultItem> items) {
            this.items = items;
        }

        public void setMore(boolean more) {
            isMore = more;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }


    /**
     * One entry inside a group, with its own source and action fields separate from those of its
     * parent group.
     */
    public static class EvratoResultItem {


        String title;
        String image;
        /**
         * A primitive int, so it reads 0 when never set.
         */
        int backgroundImageRes;
        String singer;
        String id;
        String url;
        String from;
        String action;
        String fromId;
        /**
         * Has a setter but no getter of its own; it is read only as the fallback inside getSinger.
         */
        String singer_title;
        /**
         * Starts at -1 and keeps that value until setFromMyMusicIndex is called.
         */
        private long fromMyMusicIndex = -1;

        public String getAction() {
            return action;
        }

        public int getBackgroundImageRes() {
            return backgroundImageRes;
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

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        /**
         * Prefers singer, then singer_title, and treats null and "" alike as missing, so it never
         * returns null. For example, singer "" with singer_title "B" gives "B", and both null
         * gives "".
         */
        public String getSinger() {
            if (singer != null && !singer.equals("")) {
                return singer;
            } else if (singer_title != null && !singer_title.equals("")) {
                return singer_title;
            } else {
                return "";
            }
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setBackgroundImageRes(int backgroundImageRes) {
            this.backgroundImageRes = backgroundImageRes;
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

        public void setId(String id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public void setSinger_title(String singer_title) {
            this.singer_title = singer_title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
