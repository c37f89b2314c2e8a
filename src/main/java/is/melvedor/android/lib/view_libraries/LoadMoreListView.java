/*
 * A ListView that owns one lazily built container holding a progress bar and a clickable text row.
 * It moves that single container between the header and footer slots to show a loading or
 * load-more state at either end. Every constructor builds the container right away, so the bar and
 * text fields are set before any other call. setAdapter primes header and footer handling. The
 * show and loading methods then add or remove the container on API 11 and up, while on API 10 and
 * below, where it stays attached, they only toggle the children's visibility.
 */
package is.melvedor.android.lib.view_libraries;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListView extends ListView {

    /**
     * Single container shared by the header and footer slots; on API 11 and up the move methods
     * remove it from one slot before adding it to the other.
     */
    View mProgressView;
    MyProgressBar mProgressBar;
    TextView mTxtLoadMore;

    public LoadMoreListView(Context context) {
        super(context);
        getProgressView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getProgressView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getProgressView();
    }

    @TargetApi(21)
    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getProgressView();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adding the container before super.setAdapter makes ListView wrap the adapter for header
        // and footer rows, which lets later calls add and remove it. On API 11 and up it is
        // removed again at once, while older versions keep it attached and rely on visibility.
        addHeaderView(getProgressView());
        addFooterView(getProgressView());
        super.setAdapter(adapter);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            removeFooterView(mProgressView);
            removeHeaderView(mProgressView);
        }
    }

    public void showTopLoadMoreText(boolean b, String loadMoreText) {
        setLoadMoreText(loadMoreText);
        showTopLoadMoreText(b);
    }

    public void showBottomLoadMoreText(boolean b, String loadMoreText) {
        setLoadMoreText(loadMoreText);
        showBottomLoadMoreText(b);
    }

    public void showTopLoadMoreText(boolean b) {
        if (b) {
            showLoadMoreOnly();
            // Resets the text height to WRAP_CONTENT, undoing the MATCH_PARENT that
            // showEmtpyListView sets.
            mTxtLoadMore.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The header-count check keeps the container from being added again when it already
            // sits at the top.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && getHeaderViewsCount() == 0) {
                removeFooterView(getProgressView());
                addHeaderView(getProgressView());
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                removeHeaderView(getProgressView());

            } else {
                // Below API 11 the container stays attached, so it is only hidden.
                hideAllView();
            }
        }

    }

    private void showLoadMoreOnly() {
        mProgressBar.setVisibility(View.GONE);
        mTxtLoadMore.setVisibility(View.VISIBLE);

    }

    private void hideAllView() {
        mProgressBar.setVisibility(View.GONE);
        mTxtLoadMore.setVisibility(View.GONE);
    }

    public void showBottomLoadMoreText(boolean b) {
        if (b) {
            showLoadMoreOnly();
            mTxtLoadMore.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && getFooterViewsCount() == 0) {
                removeHeaderView(getProgressView());
                addFooterView(getProgressView());
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                removeFooterView(getProgressView());

            } else {
                hideAllView();
            }
        }
    }

    /**
     * Any exception from setText is rethrown as a RuntimeException carrying this setAdapter
     * message.
     */
    public void setLoadMoreText(String loadMoreText) {
        try {
            mTxtLoadMore.setText(loadMoreText);
        } catch (Exception e) {
            throw new RuntimeException("Cant be called before setAdapter. First bind the list view with adapter");
        }

    }

    /**
     * Shows the spinner instead of the text and moves the container to the top; false removes it,
     * or below API 11 only hides it.
     */
    public void setLoadingTop(boolean b) {
        if (b) {
            showProgressOnly();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && getHeaderViewsCount() == 0) {
                removeFooterView(getProgressView());
                addHeaderView(getProgressView());
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                removeHeaderView(getProgressView());

            } else {
                hideAllView();
            }
        }

    }

    /**
     * Bottom counterpart of setLoadingTop, which moves the container into the footer instead.
     */
    public void setLoadingBottom(boolean b) {
        if (b) {
            showProgressOnly();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && getFooterViewsCount() == 0) {
                removeHeaderView(getProgressView());
                addFooterView(getProgressView());
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                removeFooterView(getProgressView());
            } else {
                hideAllView();
            }
        }
    }


    private void showProgressOnly() {
        if (mProgressBar == null) {
            getProgressView();
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mTxtLoadMore.setVisibility(View.GONE);
    }


    /**
     * Builds the container once and returns the cached instance afterward; the text starts hidden,
     * with the "Load More" label and 10-pixel padding.
     */
    public View getProgressView() {
        if (mProgressView != null) {
            return mProgressView;
        }

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout l1 = new LinearLayout(getContext());
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setLayoutParams(lp);
        l1.setGravity(Gravity.CENTER);
        mProgressBar = new MyProgressBar(getContext());
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTxtLoadMore = new TextView(getContext());
        mTxtLoadMore.setText("Load More");
        mTxtLoadMore.setTextColor(Color.BLACK);
        mTxtLoadMore.setGravity(Gravity.CENTER);
        mTxtLoadMore.setVisibility(View.GONE);
        mTxtLoadMore.setPadding(10, 10, 10, 10);
        l1.addView(mProgressBar);
        l1.addView(mTxtLoadMore);
        mProgressView = l1;
        return mProgressView;
    }


    /**
     * The listener sits on the text view only, so taps on the spinner do nothing;
     * showEmtpyListView clears it, so it must be set again after that call.
     */
    public void setLoadMoreListener(View.OnClickListener onClickListener) {
        mTxtLoadMore.setOnClickListener(onClickListener);
    }

    /**
     * Fills the list area with a non-clickable "Nothing to show" message in the header, moving it
     * there without checking the SDK version.
     */
    public void showEmtpyListView() {
        showLoadMoreOnly();
        mTxtLoadMore.setText("Nothing to show");
        mTxtLoadMore.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both the text and the container get MATCH_PARENT height so the message can fill the
        // list.
        mProgressView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTxtLoadMore.setOnClickListener(null);
        if (getHeaderViewsCount() == 0) {
            removeFooterView(getProgressView());
            addHeaderView(getProgressView());
        }
    }
}
