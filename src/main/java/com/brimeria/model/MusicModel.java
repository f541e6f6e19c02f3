/*
 * Wraps a single-track response: an int error code and a MusicResult. MusicResult extends the item
 * model with play and like counts, like and dislike flags, podcast flag, lyric, main file,
 * download, share, singer title and evrato groups. AlbumMusicModel.getAlbumMusicModel reads these
 * getters to build a savable record. Price, discount price, preview file, detail and singer bio
 * always return "", rate returns 0, and purchased returns true.
 */
package com.brimeria.model;

import java.util.ArrayList;

public class MusicModel {

    private int error;
    private MusicResult result;

    public int getError() {
        return error;
    }

    /**
     * May return null, unlike AlbumModel.getResult.
     */
    public MusicResult getResult() {
        return result;
    }

    public class MusicResult extends ItemResultModel {

        private String play;
        private String like;
        private String dlike;
        private String userlikestatus;
        private String userdlikestatus;
        private String ispodcast;
        String lyric;
        String main_file;
        String download;
        String share;
        String singer_title;
        ArrayList<EvratoModel.EvratoResult> evrato;

        public String getDc_price() {
            return "";
        }

        public String getDetail() {
            return "";
        }

        public String getDlike() {
            return dlike;
        }

        public String getDownload() {
            return download;
        }

        public String getIsPodcast() {
            return ispodcast;
        }

        public String getLike() {
            return like;
        }

        public String getLyric() {
            return lyric;
        }

        public String getMain_file() {
            return main_file;
        }

        public String getPlay() {
            return play;
        }

        public String getPrice() {
            return "";
        }

        /**
         * Always "", so records built from this result never get a preview file.
         */
        public String getPreview_file() {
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

        /**
         * Returns the raw string; AlbumMusicModel treats only "1" as true.
         */
        public String getUserdlikestatus() {
            return this.userdlikestatus;
        }

        public String getUserlikestatus() {
            return this.userlikestatus;
        }

        public ArrayList<EvratoModel.EvratoResult> getEvrato() {
            return evrato;
        }

        public boolean isPurchased() {
            return true;
        }

        public void setDlike(String dlike) {
            this.dlike = dlike;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public void setIsPodcast(String ispodcast) {
            this.ispodcast = ispodcast;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public void setUserdlikestatus(String userdlikestatus) {
            this.userdlikestatus = userdlikestatus;
        }

        public void setUserlikestatus(String userlikestatus) {
            this.userlikestatus = userlikestatus;
        }
    }
}
