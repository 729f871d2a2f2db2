package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Picture files: the gallery folder, reading and decoding, saving a new picture, and a readable
 * path for a picked Uri. Written in Java so that decodeBitmap's result keeps the platform type
 * its callers store as Bitmap or Bitmap?: null when the bytes are no picture.
 */
public class FileUtils {

    /** The gallery folder that the camera and the saves write into. */
    public static File getStorageDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static File toFile(String path) {
        return new File(path);
    }

    public static byte[] readFileBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Writes bitmap as a new JPEG in the gallery folder and returns its path. */
    public static String saveImage(Bitmap bitmap, Context context) throws IOException {
        File dir = new File(getStorageDirectory(), context.getString(com.dalvarix.camera.yueyan.R.string.app_name));
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * A file Uri gives its path; any other Uri (a picker's content Uri) is copied into the cache,
     * and the copy's path is returned. Null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            Files.copy(in, copy.toPath());
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
