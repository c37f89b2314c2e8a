/*
 * Wraps a single File for image checking. allowedImageExtensions lists jpg, jpeg, gif and png,
 * each in an all-lowercase and an all-uppercase form. isImage reads the file's name and derives
 * its extension through MimeTypeMap.
 */
package is.melvedor.android.lib;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChecker {
    private final File image;

    public ImageChecker(File image) {
        this.image = image;
    }

    final List<String> allowedImageExtensions = new ArrayList<String>() {
        {
            add("jpg");
            add("JPEG");
            add("jpeg");
            add("JPG");
            add("gif");
            add("GIF");
            add("PNG");
            add("png");
        }
    };

    public Boolean isImage() {
        String path = image.getName();
        MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
        return true;
    }
}
