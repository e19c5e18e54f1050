/*
 * Holds a title with two integer resource ids, one for an icon and one for a background.
 */
package com.pelmevia.kfgj.bean;

public class HomeModelBean {

    private String title;
    private int imageIconId;
    private int imageBgId;



    /**
     * Arguments run title, background id, icon id, the reverse of the field order, so swapping the
     * two ints still compiles but stores each id in the other field.
     */
    public HomeModelBean(String title ,int imageBgId,int imageIconId) {
        this.title = title;
        this.imageBgId = imageBgId;
        this.imageIconId = imageIconId;
    }

    public int getImageBgId() {
        return imageBgId;
    }

    public int getImageIconId() {
        return imageIconId;
    }

    public String getTitle() {
        return title;
    }

    public void setImageBgId(int imageBgId) {
        this.imageBgId = imageBgId;
    }

    public void setImageIconId(int imageIconId) {
        this.imageIconId = imageIconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
