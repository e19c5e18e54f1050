package com.pelmevia.kfgj.ui.ask;

import com.pelmevia.kfgj.base.BaseView;

import java.util.ArrayList;

/**
 * The ask tab: the H5 page address, and the addresses of uploaded images.
 */
public interface IAskView extends BaseView {

    void setPath(String path);

    void setUploadImgs(ArrayList<String> imgs);
}
