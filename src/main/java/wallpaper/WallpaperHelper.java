/*
 * Writes JPEG bytes to a new file in the public pictures folder, then asks the media scanner to
 * index that file.
 */
package wallpaper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


public class WallpaperHelper
{
    private static final String TAG = "WallpaperHelper";

    public static boolean saveToGallery(byte[] jpg, Context context)
    {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file;
        try
        {
            folder.mkdirs();
            // A unique "wallpaper_" name keeps earlier saves; a folder that could not be made
            // fails here with IOException and returns false.
            file = File.createTempFile("wallpaper_", ".jpg", folder);
            try (FileOutputStream out = new FileOutputStream(file))
            {
                out.write(jpg);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Wallpaper not saved: " + e.getMessage());
            return false;
        }
        // Scanning runs only after a complete write.
        MediaScannerConnection.scanFile(context, new String[]{ file.getPath() }, new String[]{ "image/jpeg" }, null);
        return true;
    }
}
