package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * Advertisements of a page: the start page has current and next, the home page has advertisement.
 */
public class Page {
    private Advertisement current;
    private Advertisement next;
    private Advertisement advertisement;

    public Advertisement getCurrent() {
        return current;
    }

    public Advertisement getNext() {
        return next;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public static class Advertisement {
        private String title;
        private String startTime;
        private String endTime;
        private List<Media> medias;

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public List<Media> getMedias() {
            return medias;
        }
    }

    public static class Media {
        /**
         * The media kind: a picture or a zipped H5 page (see SplashAdBean.saveAdMedia).
         */
        private int type;
        private String url;
        private String link;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }
    }
}
