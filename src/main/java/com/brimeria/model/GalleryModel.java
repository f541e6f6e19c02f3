/*
 * A single-image gallery entry. It has no setter, so AlbumResult assigns the field directly.
 */
package com.brimeria.model;

public class GalleryModel {
    String image;

    public String getImage() {
        return image;
    }
}
