/*
 * A ProgressBar whose constructors all run init, so a spinner made in code or from an XML layout
 * spins indeterminately with the app's loading drawable.
 */
package is.melvedor.android.lib.view_libraries;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import is.melvedor.android.R;

/**
 * Indeterminate spinner drawn with the app's loading drawable.
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        super(context);
        init();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor has read any XML attributes, so these settings replace
     * the mode and drawable given there.
     */
    private void init() {
        setIndeterminate(true);
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bevy_new_loading));
    }
}
