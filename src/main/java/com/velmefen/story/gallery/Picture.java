package com.velmefen.story.gallery;

/** One file of a grid: a picture or a video, by its path. */
public class Picture {

    public String path;

    public Picture(String path) {
        this.path = path;
    }
}
