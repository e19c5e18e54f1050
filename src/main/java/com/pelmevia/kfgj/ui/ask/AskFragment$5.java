/*
 * Click listener that reloads the WebView of the AskFragment held in askFragment.
 */
package com.pelmevia.kfgj.ui.ask;

import android.view.View;

class AskFragment$5 implements View.OnClickListener {
    AskFragment askFragment;

    @Override
    public void onClick(View v) {
        askFragment.mWebView.reload();
    }
}
