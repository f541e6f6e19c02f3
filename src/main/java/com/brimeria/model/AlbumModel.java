/*
 * Wraps an album response: an int error code plus an album result. The result extends the common
 * item model with a track list, a share value, a singer title and evrato groups. Several getters
 * return fixed values: "" for price, discount price, detail and singer bio, 0 for rate, and true
 * for purchased.
 */
package com.brimeria.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlbumModel {

    private int error;
    private AlbumResult result;

    public int getError() {
        return error;
    }

    /**
     * Never returns null. When the result is missing, each call builds a fresh empty AlbumResult
     * that is not stored, so setters called on it are lost.
     */
    public AlbumResult getResult() {
        if (result == null)
            return new AlbumResult();
        else
            return result;
    }

    public class AlbumResult extends ItemResultModel {

        List<AlbumMusicModel> music;
        String share;
        String singer_title;
        List<EvratoModel.EvratoResult> evrato;

        /**
         * Wraps the inherited image in a one-element list. The list holds exactly one entry even
         * when image is null.
         */
        public List<GalleryModel> getGallery() {
            GalleryModel item = new GalleryModel();
            item.image = this.image;
            List<GalleryModel> retVal = new LinkedList<>();
            retVal.add(item);
            return retVal;
        }

        /**
         * A missing track list yields a new empty list that is not stored back into the field.
         */
        public List<AlbumMusicModel> getMusic() {
            if (music == null)
                return new ArrayList<>();
            else
                return music;
        }

        public String getDc_price() {
            return "";
        }

        public String getDetail() {
            return "";
        }

        public String getPrice() {
            return "";
        }

        public int getRate() {
            return 0;
        }

        public String getShare() {
            return share;
        }

        public String getSinger_bio() {
            return "";
        }

        public String getSinger_title() {
            return this.singer_title;
        }

        public List<EvratoModel.EvratoResult> getEvrato() {
            return evrato;
        }

        public boolean isPurchased() {
            return true;
        }

        public void setMusic(List<AlbumMusicModel> music) {
            this.music = music;
        }

        public void setSinger_title(String singer_title) {
            this.singer_title = singer_title;
        }

        public void setEvrato(List<EvratoModel.EvratoResult> evrato) {
            this.evrato = evrato;
        }
    }
}
