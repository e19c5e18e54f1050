/*
 * Callback that a list row uses to report, by position, either a tap on its delete control or a
 * tap on the item itself.
 */
package com.pelmevia.kfgj.adapter.callback;

public interface ItemDeleteClickListener {

    void onDeleteClick(int position);

    void onItemClick(int mPosition);
}
