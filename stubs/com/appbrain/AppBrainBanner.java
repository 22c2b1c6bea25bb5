package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AppBrain SDK's banner view, whose ad service can't be had here: a plain view
 * that its layout colours.
 */
public class AppBrainBanner extends View {
    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
