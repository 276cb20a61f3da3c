package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Appnext SDK's banner, which no package registry serves: a plain labelled view.
 */
public class BannerView extends TextView {

    public BannerView(Context context, String placementId) {
        super(context);
        setText("Appnext");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
