package kz.garravan.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (authority media; Robolectric's fake one answers no scan), reduced to
 * what Android does for an app that targets an SDK below 30 and hands a camera a file: the file
 * is scanned into a content URI (MediaStore.scanFile), and whoever opens that URI writes or reads
 * the file itself.
 */
public class HostMediaStore extends ContentProvider {

    private final List<File> files = new ArrayList<>();

    /** Puts a new, empty media store in place of Robolectric's fake one, unless one is there. */
    static void install() {
        if (!(ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI) instanceof HostMediaStore)) {
            Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "scan_file" with the file's path answers the file's content URI (as EXTRA_STREAM). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            files.add(new File(arg));
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", files.size()));
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
        if (index < 0 || index >= files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(index), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
