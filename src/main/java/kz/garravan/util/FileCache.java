/*
 * Picks one directory for cached files when built: external cache storage if it is mounted,
 * otherwise the app's internal files directory. It records that choice as the storage mode. Cached
 * files are named after the key's hashCode in decimal, and writeBytes copies a byte array to the
 * place the mode selects. createImageFile makes uniquely named JPEG files in the same directory.
 */
package kz.garravan.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileCache {
    private Context context;
    private File cacheDir;

    // 0 - internal storage, 1 - external storage
    private int storageMode = 0;

    public FileCache(Context context) {
        this.context = context;

        // The storage check runs only once, here, so a later unmount is not seen by this instance.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            cacheDir = context.getExternalCacheDir();

            setStorageMode(1);
        }
        else {
            cacheDir = context.getFilesDir();

            setStorageMode(0);
        }

        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                cacheDir        /* directory */
        );

        return imageFile;
    }

    /**
     * Two keys with equal hashCode map to the same file, and a negative hash gives a name such as
     * "-42".
     */
    public File getFile(String url) {
        String filename = String.valueOf(url.hashCode());
        File file = new File(cacheDir, filename);
        return file;
    }

    public void setStorageMode(int mode) {
        storageMode = mode;
    }

    public void writeBytes(byte[] bytes, String key) throws IOException {

        OutputStream out = null;

        // Mode 0 writes into the app's private files area through openFileOutput; mode 1 writes to
        // the file getFile names inside cacheDir.
        if(storageMode == 0) {
            out = context.openFileOutput(""+key.hashCode(), Context.MODE_PRIVATE);
        }
        else if(storageMode == 1){
            File file = getFile(key);
            out = new FileOutputStream(file);
        }

        InputStream in = new ByteArrayInputStream(bytes);
        PermissionUtils.copyStream(in, out);
        out.close();
        in.close();
    }


}
