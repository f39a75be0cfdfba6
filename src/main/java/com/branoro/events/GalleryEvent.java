/*
 * Holds one GalleryInfo, which stays null until setGalleryInfo is called, because no constructor
 * sets it.
 */
package com.branoro.events;

import com.branoro.model.GalleryInfo;

public class GalleryEvent {
    
    private GalleryInfo galleryInfo;

    public GalleryInfo getGalleryInfo() {
        return galleryInfo;
    }

    public void setGalleryInfo(GalleryInfo galleryInfo) {
        this.galleryInfo = galleryInfo;
    }


}
