package U;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading view under the logo: an indeterminate spinner.
 */
public class c_2 extends ProgressBar {
    public c_2(Context context) {
        super(context, null, 0, android.R.style.Widget_Holo_Light_ProgressBar_Large);
        setIndeterminate(true);
    }
}
