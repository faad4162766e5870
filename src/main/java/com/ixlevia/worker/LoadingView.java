package com.ixlevia.worker;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading view under the logo: an indeterminate spinner.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        // With defStyleAttr 0, this style resource alone supplies the spinner's defaults.
        super(context, null, 0, android.R.style.Widget_Holo_Light_ProgressBar_Large);
        setIndeterminate(true);
    }
}
