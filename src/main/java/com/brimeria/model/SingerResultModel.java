/*
 * Holds an error code and a result made of two lists, album and music.
 */
package com.brimeria.model;

import java.util.List;

public class SingerResultModel {

    int error;
    SingerListResultModel result;

    public int getError() {
        return error;
    }

    public SingerListResultModel getResult() {
        return result;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing SingerResultModel.
     */
    public class SingerListResultModel {


        List<ItemResultModel> album;
        List<ItemResultModel> music;

        public List<ItemResultModel> getAlbum() {
            return album;
        }

        public List<ItemResultModel> getMusic() {
            return music;
        }
    }

}
