// Stand-in for the Pix picker (com.fxn.pix): start() asks for a photo from the camera with the
// options' request code; the result intent carries the chosen files' paths under IMAGE_RESULTS,
// which the caller's onActivityResult reads.
package com.fxn.pix;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class Pix {

    public static final String IMAGE_RESULTS = "image_results";

    public static void start(Fragment context, Options options) {
        context.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), options.requestCode);
    }
}
