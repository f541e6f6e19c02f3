/*
 * Comment list response: a string error and comment entries. Each entry has the comment text, an
 * int ID, an image, a name and a server time kept as a string. The result list may be null when
 * absent.
 */
package com.brimeria.model;

import java.util.List;

public class CommentListModel {

    String error;
    List<CommentDataModel> result;

    public String getError() {
        return error;
    }

    public List<CommentDataModel> getResult() {
        return result;
    }

    public class CommentDataModel{
        String comment;
        int id;
        String image;
        String name;
        String servertime;

        public String getComment() {
            return comment;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getServertime() {
            return servertime;
        }
    }

}
