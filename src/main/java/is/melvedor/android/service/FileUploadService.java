/*
 * Uploads a user's file to the server in the background and shows its progress in a notification.
 * The file can be a profile picture, a resume, or a document attached to a publication or project.
 * Callers use the static starters, which park the file in the shared static fileToUpload and start
 * the service with an action string holding one of the ACTION_ codes. onHandleIntent parses that
 * code back and picks a handler, which sends a multipart request through Ion with bearer and
 * client headers and redraws notification 1 as bytes go out. On completion, isResponseSuccess
 * decides between a success update that reloads profile data and a failure notice; pictures are
 * first shrunk by decodeFile and re-encoded to a temporary PNG.
 */
package is.melvedor.android.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.user.EditUserActivity;
import is.melvedor.android.view.BevyUserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, but each Ion
 * request finishes asynchronously, so a handler returns before its upload ends and callbacks
 * arrive later.
 */
public class FileUploadService extends IntentService
{
  /**
   * Each code travels as its decimal string through Intent.setAction and is read back with
   * Integer.parseInt, so 3 is sent as "3".
   */
  private static final int ACTION_UPLOAD_PICTURE = 1;
  private static final int ACTION_UPLOAD_PUBLICATION_DOCUMENT =2;
  private static final int ACTION_UPLOAD_PROJECT_DOCUMENT =3;
  private static final int ACTION_UPLOAD_RESUME =4;

  /**
   * Static so the static starters can hand the file to the service without putting it in the
   * intent; a handler reads whatever this holds when it runs, so a later starter call replaces it
   * for any intent not yet handled.
   */
  private static File fileToUpload;
  /**
   * Both are set anew in each onHandleIntent; handlers copy the builder into a final local so
   * their callbacks keep updating the builder their own upload began with.
   */
  private NotificationManager upLoadNotificationManager;//TODO might want to move this out
  private NotificationCompat.Builder notificationBuilder;
  public FileUploadService()
  {
    // IntentService uses this name for its worker thread.
    super("PictureUploadService");
  }

  @Override
  public void onStart(Intent intent, int startid) {
    super.onStart(intent, startid);
  }

  /**
   * Shows a toast instead of starting the service when file is null; otherwise starts
   * ACTION_UPLOAD_PICTURE with no extras. Bevy.context must already be set before any starter is
   * called.
   */
  public static void UploadPicture(File file)
  {
    if (file ==null){
      Toast.makeText(Bevy.context, "Profile Picture Upload Failed", Toast.LENGTH_LONG).show();
    }
    else
    {
      fileToUpload = file;
      Intent intent = new Intent(Bevy.context, FileUploadService.class);
      intent.setAction(String.valueOf(ACTION_UPLOAD_PICTURE));
      Bevy.context.startService(intent);
    }
  }

  /**
   * publications is passed on as the publicationData extra, which only the failure path reads, to
   * reopen the editor with that data.
   */
  public static void uploadDocumentForPublication(int publicationId, File file,String publications)
    {
      if (file ==null){
        Toast.makeText(Bevy.context, "Document Upload Failed", Toast.LENGTH_LONG).show();
      }
      else
      {
        fileToUpload = file;
        Intent intent = new Intent(Bevy.context, FileUploadService.class);
        // The publication id travels under the key paperId, and handlePublicationDocumentUpload
        // uses it as the id in the PUT URL.
        intent.putExtra("paperId",publicationId);
        intent.putExtra("publicationData",publications);
        intent.setAction(String.valueOf(ACTION_UPLOAD_PUBLICATION_DOCUMENT));
        Bevy.context.startService(intent);
      }
    }

  /**
   * projectData is passed on so the failure notification can reopen the project editor with it.
   */
  public static void uploadDocumentForProject(int id, File file,String projectData)
  {
    if (file ==null){
      Toast.makeText(Bevy.context, "Document Upload Failed", Toast.LENGTH_LONG).show();
    }
    else
    {
      fileToUpload = file;
      Intent intent = new Intent(Bevy.context, FileUploadService.class);
      intent.putExtra("projectId",id);
      intent.putExtra("projectData",projectData);
      intent.setAction(String.valueOf(ACTION_UPLOAD_PROJECT_DOCUMENT));
      Bevy.context.startService(intent);
    }
  }

  /**
   * The userId extra is read by handleResumeUpload, but the endpoint it posts to is the fixed
   * USER_ME path.
   */
  public static void uploadResume(String userId, File file)
    {
      if (file ==null){
        Toast.makeText(Bevy.context, "Document Upload Failed", Toast.LENGTH_LONG).show();
      }
      else
      {
        fileToUpload = file;
        Intent intent = new Intent(Bevy.context, FileUploadService.class);
        intent.putExtra("userId",userId);
        intent.setAction(String.valueOf(ACTION_UPLOAD_RESUME));
        Bevy.context.startService(intent);
      }
    }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent returns before any notification is built or posted.
    if(intent == null)
    {
      return;
    }
    else
    {
      Context context = this.getApplicationContext();
      upLoadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // A fresh builder per intent keeps the title, style, tap action and auto-cancel set by an
      // earlier failed upload from carrying over.
      notificationBuilder=new NotificationCompat.Builder(this);
      Bitmap icon = BitmapFactory.decodeResource(
        getApplicationContext().getResources(),
        android.R.drawable.ic_menu_upload);

      // Ongoing keeps the notification from being swiped away until a completion callback clears
      // the flag.
      notificationBuilder.setContentTitle("Upload")
        .setSmallIcon(R.drawable.ic_launcher)
        .setLargeIcon(icon)
        .setOngoing(true);
      // A numeric action outside the four codes matches no case, so nothing is posted or sent.
      int intentAction = Integer.parseInt(intent.getAction());
      switch (intentAction) {
        case ACTION_UPLOAD_PICTURE:
          handlePictureUpload();
          break;
        case ACTION_UPLOAD_PUBLICATION_DOCUMENT:

          handlePublicationDocumentUpload(intent);
          break;
        case ACTION_UPLOAD_RESUME:
          handleResumeUpload(intent);
          break;
        case ACTION_UPLOAD_PROJECT_DOCUMENT:
          handleProjectDocumentUpload(intent);
          break;
      }
    }
  }

  /**
   * POSTs fileToUpload as the "file" part to USER_ME + "resume/". The file is held in a final
   * local because the success callback deletes it and must act on the file this request sent, not
   * on whatever the static field holds by then.
   */
  private void handleResumeUpload(Intent intent) {
    final NotificationCompat.Builder notificationBuilder = this.notificationBuilder;
    final File fileToUpload = FileUploadService.fileToUpload;
    String userId=intent.getStringExtra("userId");
    notificationBuilder.setContentText("Uploading Resume");
    // Max 100 and value 0 show an empty determinate bar until the first progress callback swaps in
    // byte counts.
    notificationBuilder.setProgress(100, 0, false);
    upLoadNotificationManager.notify(1, notificationBuilder.build());
    Ion.with(getApplicationContext()).load("POST", EndPoint.USER_ME + "resume/")
      .setHeader("Authorization", "Bearer " + Auth.getInstance().ACCESS_TOKEN)
      .setHeader("client_id", "YOUR_CLIENT_ID")
      .setHeader("client_secret", "YOUR_CLIENT_SECRET")
      .uploadProgress(new ProgressCallback() {
        @Override
        public void onProgress(long uploaded, long total) {
          // The bar's range is the byte total, so 300 of 1200 bytes draws it a quarter full; both
          // counts are cast to int.
          notificationBuilder.setProgress((int) total, (int) uploaded, false);
          upLoadNotificationManager.notify(1, notificationBuilder.build());

        }
      })
      .setMultipartFile("file", getMimeType(fileToUpload.getName()), fileToUpload)
      .asJsonObject()
      .setCallback(new FutureCallback<JsonObject>() {

        @Override
        public void onCompleted(Exception e, JsonObject uploadResponse) {
          notificationBuilder.setOngoing(false);
          // On success the profile of Bevy.LoggedInUserId is reloaded and the uploaded file is
          // removed from disk; on failure the file is kept.
          if (isResponseSuccess(e, uploadResponse)) {
            Log.d("ION FILE UPLOAD", "Result for resume : " + uploadResponse.toString());
            notificationBuilder.setContentText("Upload complete");
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            BevyService.reloadProfileData(Bevy.LoggedInUserId);
            File tempConversation = new File(fileToUpload.getAbsolutePath());
            tempConversation.delete();
            Toast.makeText(getApplicationContext(), "Resume Upload Complete", Toast.LENGTH_SHORT).show();
          } else {
            notificationBuilder.setContentText("Click to retry");
            notificationBuilder.setContentTitle("Upload Failed");
            // Expanded notification styles such as InboxStyle are only shown from API 16 on.
            if (Build.VERSION.SDK_INT > 15) {
              notificationBuilder.setStyle(new NotificationCompat.InboxStyle()
                .addLine("Resume Upload Failed"));
            }
            // Tapping the failure notice opens BevyUserActivity and does not resend the file;
            // auto-cancel removes the notice on that tap.
            Intent reloadUpdate = new Intent(getApplicationContext(), BevyUserActivity.class);
            PendingIntent reloadPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, reloadUpdate, 0);
            notificationBuilder.setContentIntent(reloadPendingIntent);
            notificationBuilder.setAutoCancel(true);
            // Zero max and value hide the progress bar.
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            Toast.makeText(getApplicationContext(), "Resume Upload Failed", Toast.LENGTH_LONG).show();
          }
        }
      });
  }

  /**
   * PUTs fileToUpload as document_attributes[file] to PUBLICATION plus the id; a missing paperId
   * extra puts -1 into the URL.
   */
  private void handlePublicationDocumentUpload(final Intent intent) {
    final NotificationCompat.Builder notificationBuilder = this.notificationBuilder;
    notificationBuilder.setContentText("Uploading Publication Document");
    final int paperId=intent.getIntExtra("paperId",-1);
    notificationBuilder.setProgress(100, 0, false);
    upLoadNotificationManager.notify(1, notificationBuilder.build());
    Ion.with(getApplicationContext()).load("PUT", EndPoint.PUBLICATION+String.valueOf(paperId))
      .setHeader("Authorization","Bearer " + Auth.getInstance().ACCESS_TOKEN)
      .setHeader("client_id", "YOUR_CLIENT_ID")
      .setHeader("client_secret", "YOUR_CLIENT_SECRET")
      .uploadProgress(new ProgressCallback() {
        @Override
        public void onProgress(long uploaded, long total) {
          notificationBuilder.setProgress((int)total, (int)uploaded, false);
          upLoadNotificationManager.notify(1, notificationBuilder.build());

        }
      })
      .setMultipartFile("document_attributes[file]", getMimeType(fileToUpload.getName()), fileToUpload)
      .asJsonObject()
      .setCallback(new FutureCallback<JsonObject>() {

        @Override
        public void onCompleted(Exception e, JsonObject uploadResponse) {
          notificationBuilder.setOngoing(false);
          if(isResponseSuccess(e, uploadResponse)) {
            notificationBuilder.setContentText("Upload complete");
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            BevyService.reloadProfileData(Bevy.LoggedInUserId);
            Toast.makeText(getApplicationContext(), "Document Upload Complete", Toast.LENGTH_SHORT).show();
          }
          else {
            notificationBuilder.setContentText("Click to retry");
            notificationBuilder.setContentTitle("Upload Failed");
            if(Build.VERSION.SDK_INT>15) {
              notificationBuilder.setStyle(new NotificationCompat.InboxStyle()
                .addLine("Publication Document Upload Failed"));
            }
            // The failure notice reopens EditUserActivity on its PUBLICATION fragment with the
            // publication data captured when the upload began.
            Intent reloadUpdate = new Intent(getApplicationContext(), EditUserActivity.class);
            reloadUpdate.putExtra("fragment",EditUserActivity.PUBLICATION);
            reloadUpdate.putExtra("publications",intent.getStringExtra("publicationData"));
            PendingIntent reloadPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, reloadUpdate, 0);
            notificationBuilder.setContentIntent(reloadPendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            Toast.makeText(getApplicationContext(), "Document Upload Failed", Toast.LENGTH_LONG).show();
          }
        }
      });
  }


  /**
   * Follows the publication flow, but PUTs to PROJECT plus projectId and, on failure, reopens the
   * PROJECTS fragment with projectData.
   */
  private void handleProjectDocumentUpload(final Intent intent)
  {
    final NotificationCompat.Builder notificationBuilder = this.notificationBuilder;
    notificationBuilder.setContentText("Uploading Project Document");
    final int projectId=intent.getIntExtra("projectId",-1);
    notificationBuilder.setProgress(100, 0, false);
    upLoadNotificationManager.notify(1, notificationBuilder.build());
    Ion.with(getApplicationContext()).load("PUT", EndPoint.PROJECT+String.valueOf(projectId))
      .setHeader("Authorization","Bearer " + Auth.getInstance().ACCESS_TOKEN)
      .setHeader("client_id", "YOUR_CLIENT_ID")
      .setHeader("client_secret", "YOUR_CLIENT_SECRET")
      .uploadProgress(new ProgressCallback() {
        @Override
        public void onProgress(long uploaded, long total) {
            notificationBuilder.setProgress((int)total, (int)uploaded, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());

        }
      })
      .setMultipartFile("document_attributes[file]", getMimeType(fileToUpload.getName()), fileToUpload)
      .asJsonObject()
      .setCallback(new FutureCallback<JsonObject>() {

        @Override
        public void onCompleted(Exception e, JsonObject uploadResponse) {
          notificationBuilder.setOngoing(false);
          if(isResponseSuccess(e, uploadResponse)) {
            notificationBuilder.setContentText("Upload complete");
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            BevyService.reloadProfileData(Bevy.LoggedInUserId);
            Toast.makeText(getApplicationContext(), "Document Upload Complete", Toast.LENGTH_SHORT).show();
          }
          else {
            notificationBuilder.setContentText("Click to retry");
            notificationBuilder.setContentTitle("Upload Failed");
            if(Build.VERSION.SDK_INT>15) {
              notificationBuilder.setStyle(new NotificationCompat.InboxStyle()
                .addLine("Project Document Upload Failed"));
            }
            Intent reloadUpdate = new Intent(getApplicationContext(), EditUserActivity.class);
            reloadUpdate.putExtra("fragment",EditUserActivity.PROJECTS);
            reloadUpdate.putExtra("projects",intent.getStringExtra("projectData"));
            PendingIntent reloadPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, reloadUpdate, 0);
            notificationBuilder.setContentIntent(reloadPendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            Toast.makeText(getApplicationContext(), "Document Upload Failed", Toast.LENGTH_LONG).show();
          }
        }
      });
  }

  /**
   * Shrinks the picture, writes it to a temp PNG and PUTs it as the "photo" part to USER_ME; any
   * error while shrinking or writing sends the original file unchanged.
   */
  private void handlePictureUpload() //TODO handel when this fails
  {
    final NotificationCompat.Builder notificationBuilder = this.notificationBuilder;
    notificationBuilder.setContentText("Uploading Bevy profile picture");
    notificationBuilder.setProgress(100, 0, false);
    upLoadNotificationManager.notify(1, notificationBuilder.build());
    Bitmap bitmap;
    File tempConversation=null;
    FileOutputStream out=null;
    try {
      // decodeFile yields null for a missing or undecodable file, and compress on null then
      // throws, which leads to the catch.
      bitmap = decodeFile(fileToUpload.getAbsoluteFile());
      tempConversation = File.createTempFile("Bevy-", "Upload");
      out = new FileOutputStream(tempConversation);
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.close();
    }
    catch (Exception e){
      // fall back to uploading the original file
      if (out != null) {
        try {
          out.close();
        } catch (Exception ignored) {
        }
      }
      if (tempConversation != null) {
        tempConversation.delete();
      }
      tempConversation = null;
    }
    if(tempConversation!=null)
    {
      // Pointing the static field at the temp file makes the MIME lookup and the multipart part
      // below use it instead of the original.
      fileToUpload=tempConversation;
    }
    // Final copy for the callback; it is null when the original is sent, so the callback deletes
    // only a temp file and never the caller's.
    final File uploadedTemp = tempConversation;
    Ion.with(getApplicationContext()).load("PUT", EndPoint.USER_ME)
      .setHeader("Authorization","Bearer " + Auth.getInstance().ACCESS_TOKEN)
      .setHeader("client_id", "YOUR_CLIENT_ID")
      .setHeader("client_secret", "YOUR_CLIENT_SECRET")
      .uploadProgress(new ProgressCallback() {
        @Override
        public void onProgress(long uploaded, long total) {
          Log.d("Profile Pic upload", "Total: " + total + " Uploaded " + uploaded);
          notificationBuilder.setProgress((int) total, (int) uploaded, false);
          upLoadNotificationManager.notify(1, notificationBuilder.build());
        }
      })
      .setMultipartFile("photo", getMimeType(fileToUpload.getName()), fileToUpload)
      .asJsonObject()
      .setCallback(new FutureCallback<JsonObject>() {
        @Override
        public void onCompleted(Exception e, JsonObject uploadResponse) {
          notificationBuilder.setOngoing(false);
          // Deleting before the success check removes the temp file on both outcomes.
          if (uploadedTemp != null) {
            uploadedTemp.delete();
          }
          if (isResponseSuccess(e, uploadResponse)) {
            notificationBuilder.setContentText("Upload complete");
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            // After success, fetches the fresh profile, stores it in Bevy.me and sends
            // LB_DATA_UPDATED through LocalBroadcastManager with the user id so listening screens
            // can refresh; a failed fetch does nothing.
            UserViewProfile.getMe(false, new ViewCallback<UserViewProfile>(null) {
              @Override
              public void onBefore() {
              }

              @Override
              public void displaySuccess(UserViewProfile data) {
                Bevy.me = data;
                Bevy.me.clearNulls();
                Intent intent = new Intent("LB_DATA_UPDATED");
                intent.putExtra("userId", Bevy.me.id);
                LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);
              }

              @Override
              public void displayFail(String error) {
              }

              @Override
              public void onFinish() {
              }
            });
            Toast.makeText(getApplicationContext(), "Profile Picture Upload Complete", Toast.LENGTH_SHORT).show();
          } else {
            // This failure notice sets no tap action or auto-cancel, unlike the other handlers.
            notificationBuilder.setContentText("Upload failed");
            notificationBuilder.setProgress(0, 0, false);
            upLoadNotificationManager.notify(1, notificationBuilder.build());
            Toast.makeText(getApplicationContext(), "Profile Picture Upload Failed", Toast.LENGTH_LONG).show();
          }
        }
      });
  }

  /**
   * Maps a name's extension to a MIME type with MimeTypeMap and defaults to image/jpeg. When
   * nothing matches, type is null, isEmpty throws and the catch sets the default; "cv.pdf" gives
   * application/pdf, while a name with no extension ends as image/jpeg.
   */
  private static String getMimeType(String url)
  {
    String type = null;
    try {
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      if (extension != null) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
      }
      if (type.isEmpty()) {
        type = "image/jpeg";
      }
    } catch (Exception e) {
      type = "image/jpeg";

    }
    return type;
  }

  /**
   * Failure when Ion reported an exception, returned no JSON, or the JSON text contains "error"
   * anywhere, key or value, so {"message":"no errors"} also counts as failure.
   */
  private boolean isResponseSuccess(Exception e, JsonObject responseStatus) {
    if(e!=null || responseStatus==null || responseStatus.toString().contains("error")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Decodes in two passes: a bounds-only pass reads width and height without loading pixels, then
   * a second pass decodes with a power-of-two inSampleSize. Returns null when the file cannot be
   * opened or read.
   */
  public static Bitmap decodeFile(File f){
    Bitmap b = null;
    int IMAGE_MAX_SIZE = 70;

    try {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;

      FileInputStream fis = new FileInputStream(f);
      BitmapFactory.decodeStream(fis, null, o);
      fis.close();

      // halve the sample size until the image would drop below the minimum size
      int scale = 1;
      // Both sides must stay at 70 or more after the next halving. For 1000x800: scale 1 checks
      // 500x400, 2 checks 250x200, 4 checks 125x100, 8 checks 62x50 and stops, so scale is 8 and
      // the bitmap decodes near 125x100.
      while(o.outWidth / scale / 2 >= IMAGE_MAX_SIZE &&
        o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
        scale *= 2;
      }
      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = scale;
      // The stream is reopened because the bounds pass already read through the first one.
      fis = new FileInputStream(f);
      b = BitmapFactory.decodeStream(fis, null, o2);
      fis.close();
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    }
    return b;
  }
}
