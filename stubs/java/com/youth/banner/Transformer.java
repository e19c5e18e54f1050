// Stand-in for Banner 1.4.x (com.youth.banner, not served by any registry):
// the page animations setBannerAnimation takes, by name.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.transformer.DepthPageTransformer;

public final class Transformer {

    private Transformer() {
    }

    public static final Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;
}
