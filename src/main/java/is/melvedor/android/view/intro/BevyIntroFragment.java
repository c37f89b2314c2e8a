/*
 * Shows one page of the intro, choosing a background image, indicator icon, title and HTML body by
 * page position: 2, 1, or anything else as the first page. onCreateView reads the position and
 * binds the views, and onViewCreated registers a global layout listener that calls
 * setIntroViewImage on each layout pass. The image is decoded once, after layout, at a size near
 * the image view's measured size, then cached in introDrawable and reused. onLowMemory drops that
 * bitmap and sets a flag, so the next pass clears the image rather than decoding it again.
 */
package is.melvedor.android.view.intro;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import is.melvedor.android.BevyFont;
import is.melvedor.android.R;

public class BevyIntroFragment extends Fragment {
    private int position;
    TextView introTitleText;
    private Bitmap introDrawable;
    private ImageView introSwipePageIndicator;
    private TextView introText;
    private ImageView imgIntro;
    /**
     * Set only by onLowMemory. The next layout pass consumes it by clearing the image once, and
     * the pass after that decodes a fresh bitmap.
     */
    private boolean lowMemory = false;

    public BevyIntroFragment() {
        //empty constructor required for fragment subclasses
        setRetainInstance(true);
    }

    /**
     * Only this constructor sets position, through the arguments, which onCreateView reads; so a
     * page that the system recreates through the empty constructor after the process died keeps
     * it. Retaining the instance keeps position and the decoded bitmap across configuration
     * changes.
     */
    public @SuppressLint("ValidFragment")BevyIntroFragment(int i) {
        Bundle arguments = new Bundle();
        arguments.putInt("position", i);
        setArguments(arguments);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, as after the empty constructor, position stays 0 and the page shows
        // as the first one.
        if (getArguments() != null)
            position = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.fragment_bevy_intro, container, false);
        introText = (TextView) view.findViewById(R.id.introSwipePageText);
        introTitleText = (TextView) view.findViewById(R.id.introSwipePageTitleText);
        imgIntro = (ImageView) view.findViewById(R.id.imgIntro);
        introSwipePageIndicator = (ImageView) view.findViewById(R.id.introSwipePageIndicator);

        introTitleText.setTypeface(BevyFont.getRobotoBold());
        introText.setTypeface(BevyFont.getRobotoLight());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The listener is never removed, so it runs on every layout pass. Decoding waits for it
        // because the view's width and height are only known after layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               setIntroViewImage();
            }
        });
    }

    private void setIntroViewImage() {
        // onLowMemory nulls introDrawable before setting the flag, so on that path this branch
        // only clears the view. Resetting the flag lets the following pass decode again.
        if(lowMemory) {
            if(introDrawable != null)
                introDrawable.recycle();
            imgIntro.setImageBitmap(null);
            lowMemory = false;
        }else {
            // Any position other than 1 or 2, including 0, falls to the first page.
            switch (position) {
                case 2:
                    setIntroThreeView();
                    break;
                case 1:
                    setIntroTwoView();
                    break;
                default:
                    setIntroOneView();
            }
        }
    }

    private void setIntroThreeView(){
        // Decodes only once. Later layout passes reuse the cached bitmap, so a size change after
        // the first decode does not rescale it.
        if(introDrawable == null){
            introDrawable = decodeResource(imgIntro.getWidth(), imgIntro.getHeight(), R.drawable.bg_intro3);
        }
        imgIntro.setImageBitmap(introDrawable);
        // setBackground exists from API 16 on, and older versions take the resource-id form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            introSwipePageIndicator.setBackground(getResources().getDrawable(R.drawable.intro_search));
        else
            introSwipePageIndicator.setBackgroundResource(R.drawable.intro_search);
        introTitleText.setText(getResources().getString(R.string.intro_page3_title_text));
        // The body string carries HTML markup, which is rendered as styled text.
        introText.setText(Html.fromHtml(getResources().getString(R.string.intro_page3_text)));
    }

    private void setIntroTwoView(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            introSwipePageIndicator.setBackground(getResources().getDrawable(R.drawable.intro_shuffle));
        else
            introSwipePageIndicator.setBackgroundResource(R.drawable.intro_shuffle);
        if(introDrawable == null){
            introDrawable = decodeResource(imgIntro.getWidth(), imgIntro.getHeight(), R.drawable.bg_intro2);
        }
        imgIntro.setImageBitmap(introDrawable);
        introTitleText.setText(getResources().getString(R.string.intro_page2_title_text));
        introText.setText(Html.fromHtml(getResources().getString(R.string.intro_page2_text)));
    }

    private void setIntroOneView(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            introSwipePageIndicator.setBackground(getResources().getDrawable(R.drawable.intro_friend));
        else
            introSwipePageIndicator.setBackgroundResource(R.drawable.intro_friend);
        if(introDrawable == null){
            introDrawable = decodeResource(imgIntro.getWidth(), imgIntro.getHeight(), R.drawable.bg_intro1);
        }
        imgIntro.setImageBitmap(introDrawable);
        introTitleText.setText(getResources().getString(R.string.intro_page1_title_text));
        introText.setText(Html.fromHtml(getResources().getString(R.string.intro_page1_text)));
    }

    /**
     * Makes two passes. The first reads only the image's dimensions into options, and the second
     * decodes pixels downsampled by the computed power-of-two factor.
     */
    private Bitmap decodeResource(int reqWidth, int reqHeight, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getActivity().getResources(), id, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getActivity().getResources(), id, options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions, divided by it, above the
     * requested size, so the decoded image stays at least as large as the view. Example: a
     * 2000x1200 image for a 400x300 view gives halves of 1000x600. At 1, 1000>400 and 600>300, so
     * the factor becomes 2. At 2, 300>300 fails, so 2 is returned and the image decodes at
     * 1000x600.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the view in either dimension decodes at full size. With a zero
        // view size, the loop doubles until a halved dimension divides down to zero.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // If no bitmap is cached, the exception is swallowed and lowMemory stays false. The view
        // lets go of the bitmap first, so it never draws a recycled one.
        try{
            imgIntro.setImageBitmap(null);
            introDrawable.recycle();
            introDrawable = null;
            lowMemory = true;
        }catch (Exception e){

        }
    }
}
