// Stand-in for the EasyImage 1.x picker (pl.aprilapps.easyphotopicker): openGallery starts a pick of
// an image; handleActivityResult takes the chosen image's uri (or file path) from the result intent,
// copies a content uri into a file, and hands the file to the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x3A71;
    private static String folderName = "EasyImage";
    private static boolean inRootPicturesDirectory;
    private static int pickType;

    public enum ImageSource {
        GALLERY
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    // Where copies of picked images go: a folder of that name in the app's cache, or in the
    // shared Pictures directory once saveInRootPicturesDirectory() is called.
    public static class Configuration {
        public Configuration setImagesFolderName(String name) {
            folderName = name;
            return this;
        }

        public Configuration saveInRootPicturesDirectory() {
            inRootPicturesDirectory = true;
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration();
    }

    public static void openGallery(Fragment fragment, int type) {
        pickType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, pickType);
            return;
        }
        try {
            callbacks.onImagePicked(pickedFile(data.getData(), activity), ImageSource.GALLERY, pickType);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, pickType);
        }
    }

    private static File pickedFile(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = inRootPicturesDirectory
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName)
                : new File(context.getCacheDir(), folderName);
        dir.mkdirs();
        File file = File.createTempFile("picked_", ".jpg", dir);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
