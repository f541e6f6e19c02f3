/*
 * News list response: an int error code and news items. Each item has a description, an int ID, an
 * image, a link and a title, plus a mutable expanded flag that starts false.
 */
package com.brimeria.model;

import java.util.List;

public class NewsListModel {

    int error;
    List<NewsModel> result;

    public int getError() {
        return error;
    }

    public List<NewsModel> getResult() {
        return result;
    }

    public class NewsModel{
        String newsDesc;
        int newsId;
        String newsImage;
        String newsLink;
        String NewsTitle;
        /**
         * Starts false and changes only through setExpanded.
         */
        boolean expanded = false;

        public String getNewsDesc() {
            return newsDesc;
        }

        public int getNewsId() {
            return newsId;
        }

        public String getNewsImage() {
            return newsImage;
        }

        public String getNewsLink() {
            return newsLink;
        }

        public String getNewsTitle() {
            return NewsTitle;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
