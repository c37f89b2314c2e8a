package is.melvedor.android.lib;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * ViewCallback Class helps for communication between UI (I.e Activities/Fragments Etc) and model.
 * Results and errors are delivered to the UI thread of the given Activity.
 *
 * @param <responseType>
 */
public abstract class ViewCallback<responseType> {
    private boolean isRequestCancelled = false;
    /**
     * Weak so that a pending request does not keep a finished Activity in memory.
     */
    WeakReference<Activity> context;

    //It take Instance of Activity to perform UI Thread Runnable Method
    public ViewCallback(Activity context) {
        this.context = new WeakReference<Activity>(context);
    }

    //Method to send the result which needs to be displayed on UI
    public void sendSuccessToUI(final responseType data) {
        // Checked again inside the runnable, since the Activity may be collected between posting
        // and running.
        if (context.get() != null) {
            context.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context.get() != null && !isRequestCancelled)
                            displaySuccess(data);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        // A failure while showing the result reaches the UI as a failure with an
                        // empty message.
                        sendFailureToUI("");
                    }
                }
            });
        }
    }

    //Method to send the error which needs to be displayed on UI
    public void sendFailureToUI(final String errors) {
        if (context.get() != null) {
            context.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context.get() != null && !isRequestCancelled)
                            displayFail(errors);
                    } catch (Exception ex) {
                        // Errors from displayFail are only printed, so a failing handler cannot
                        // loop back into itself.
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public abstract void displayFail(String errors);

    public abstract void displaySuccess(responseType data);

    public abstract void onBefore();

    public abstract void onFinish();

    /**
     * Returns null once the Activity has been collected.
     */
    public Activity getContext() {
        return context.get();
    }

    public void cancelPreviousRequest() {
        this.isRequestCancelled = true;
    }
}
