/*
 * Shows an admin photo post as a dialog, with a zoomable image above the post's message. A caller
 * passes the post and its already loaded Drawable through sendPostDetails and then shows the
 * fragment. onCreateView inflates the layout, finds the two views and copies that stored data into
 * them. The instance is retained across configuration changes, so the stored post and image
 * survive a rotation without being passed in again.
 */
package is.melvedor.android.Adapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;


import is.melvedor.android.R;
import is.melvedor.android.lib.ZoomableImageView;
import is.melvedor.android.resources.pojo.post.AdminPhotoPost;
import is.melvedor.android.resources.pojo.post.GeneralPost;

public class AdminPhotoPostImageView extends DialogFragment {
	View dialogView;
	TextView postsMessageView;

	ZoomableImageView postImageView;
	Drawable imageToShow;
	Boolean postDetailsShown = true;
	AdminPhotoPost adminPost;

	public AdminPhotoPostImageView() {
		// Retaining the instance keeps adminPost and imageToShow through a configuration change,
		// and onDestroyView checks this flag.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.admin_photo_post_image_view,
				container, false);
		// The title feature has to be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		initialiseViews();
		setUserDataToViews();
		return dialogView;
	}

	private void setUserDataToViews() {
		postImageView.setIonDrawable(imageToShow);
		postsMessageView.setText(this.adminPost.message);
	}

	private void initialiseViews() {
		postsMessageView = (TextView) dialogView
				.findViewById(R.id.adminPhotoPostMessage);
		postImageView = (ZoomableImageView) dialogView
				.findViewById(R.id.adminPhotoPostImageToShow);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			int dWidth = WindowManager.LayoutParams.MATCH_PARENT;
			int dHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(dWidth, dHeight);
			this.setStyle(R.style.slowZoomEnterZoomExitAnimation,
					R.style.dialogBoxTheme);
		}
	}

	/**
	 * Must be called before the view is created, because setUserDataToViews reads
	 * adminPost.message. The cast throws ClassCastException when the post is not an
	 * AdminPhotoPost.
	 */
	public void sendPostDetails(GeneralPost post, Drawable imgaeToShow) {
		this.imageToShow = imgaeToShow;
		this.adminPost = (AdminPhotoPost) post;
	}
	
	@Override
	public void onDestroyView() {
	  // A retained dialog would otherwise send its dismiss message as its view is torn down on
	  // rotation, which closes the dialog.
	  if (getDialog() != null && getRetainInstance()) {
	    getDialog().setDismissMessage(null);
	  }
	  super.onDestroyView();
	}
}
