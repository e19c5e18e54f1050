/*
 * Single-method callback through which a list reports which item was tapped.
 */
package com.pelmevia.kfgj.adapter.callback;

public interface ListItemListener {

    //传递当前item位置
    void onItemClick(int mPosition);

}
