package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the StartApp SDK's banner, which no package registry serves: a plain labelled view.
 */
public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        setText("StartApp");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
