/*
 * Builds intents that get an image from the gallery or the camera, and turns a returned content
 * Uri into a file path through the media store. Callers share one lazily created instance.
 */
package is.melvedor.android.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class ImageManager {

	public ImageManager(){

	}
	public static ImageManager imageManager;
	public final int GALLERY_PIC_SELECT=101;
	public final int CAMERA_PIC_SELECT = 102;

	/**
	 * Creates the shared instance on the first call and returns that same one on every later call.
	 */
	public static ImageManager getInstance(){
		if(imageManager == null)
			imageManager = new ImageManager();

		return imageManager;
	}

	public Intent getIntentForGallery(){

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		return intent;

	}

	/**
	 * With no file, no EXTRA_OUTPUT is set and the camera app decides where the picture goes. With
	 * a file, it is asked to write the full image to that file's Uri.
	 */
	@SuppressWarnings("deprecation")
	public Intent getIntentForCamera(File filePath){

		Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(filePath != null)
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(filePath));
		return intent;

	}
	public void showErrorMessage(Context c){
		if(c != null)
			Toast.makeText(c, "Cannot obtain Picture from camera", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Reads the DATA column of the first row the content resolver returns for the intent's Uri,
	 * which is the image's file path. Any failure, such as a null intent or cursor, shows a toast
	 * and yields an empty string, so callers must check for that.
	 */
	public String getBitmapFromCameraResponse(Intent data,Context context){
		String imgDecodableString="";
		try {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imgDecodableString = cursor.getString(columnIndex);
			cursor.close();
		} 
		catch (Exception e) {
			  Toast.makeText(context,"Cant select Picture.Use some other App", Toast.LENGTH_SHORT).show();
			  imgDecodableString = "";
		}
		
		return imgDecodableString;
		
	}
}
