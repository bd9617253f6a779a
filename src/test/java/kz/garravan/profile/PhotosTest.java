/*
 * Covers the signed-in member's photos screen and checks the results both on screen and on the
 * server, read back as Ann through UserDataClient. The setup grants external storage writing,
 * keeps the client and Ann's user id, and opens the photos screen from the drawer. The first test
 * uploads a gallery picture as "user" and a camera picture as "car". It then opens the first photo
 * full screen, makes it the avatar through the crop screen and removes the car photo with a long
 * press. The second test shows that a gallery answer with no readable file, or one over the size
 * limit, uploads nothing. photoCells separates the photo cells from the grid's headers.
 */
package kz.garravan.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.PhotoDetailActivity;
import kz.garravan.ui.activity.PhotosActivity;
import kz.garravan.ui.activity.ProfileActivity;

import static kz.garravan.profile.Screens.loaded;
import static kz.garravan.support.Members.dialogItem;
import static kz.garravan.support.Members.drawerItem;
import static kz.garravan.support.Members.menu;
import static kz.garravan.support.Members.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own photos: upload from the gallery and the camera, photo detail, avatar with crop, removal;
 * pictures decoded as the start command draws them (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    /**
     * Used only to read back what the screens stored on the server.
     */
    private UserDataClient server;
    /**
     * Ann's user id, needed to ask the server for her photos of each kind.
     */
    private long me;

    @Before
    public void signIn() throws Exception {
        Members.freshServer();
        Members.signUpAndIn("ann@example.com", "Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new UserDataClient(RuntimeEnvironment.getApplication());
        me = AccountHelper.getUserId(RuntimeEnvironment.getApplication());
        drawerItem(6);
        assertTrue(Host.top() instanceof PhotosActivity);
    }

    @Test
    public void ownPhotosUploadedShownMadeAvatarAndRemoved() throws Exception {
        // The gallery answers with a picture for "My photos".
        menu(R.id.menu_image_gallery);
        // Dialog item 0 is the gallery choice for "My photos"; the assertion checks that a pick
        // intent went out.
        dialogItem(0);
        assertEquals(Intent.ACTION_PICK, Members.lastOutside().getAction());
        Host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("a.png"))));
        // The camera takes a picture for "Car photos" into the file the app gave it.
        Screens.otherApp(MediaStore.ACTION_IMAGE_CAPTURE);
        menu(R.id.menu_camera);
        dialogItem(1);
        // The app passes the camera an output URI; the test writes b.png there as a camera would,
        // then answers with no intent because the picture is already in that file.
        Uri output = Members.lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = Members.app().getContentResolver().openOutputStream(output)) {
            Files.copy(picture("b.png").toPath(), out);
        }
        Host.answerOutside(Activity.RESULT_OK, null);

        // One photo of each kind on the server, so each upload landed under its own kind.
        assertEquals(1, server.getUserPhotos(me, "user").size());
        assertEquals(1, server.getUserPhotos(me, "car").size());
        List<View> cells = photoCells();
        assertEquals(2, cells.size());
        Host.waitFor(() -> loaded((ImageView) photoCells().get(0).findViewById(R.id.image)));

        // The first photo full screen, made the avatar through the crop step.
        GridView grid = (GridView) Host.top().findViewById(android.R.id.list);
        // The position comes from getPositionForView because header rows shift the cells' adapter
        // positions.
        grid.performItemClick(cells.get(0), grid.getPositionForView(cells.get(0)), 0);
        Host.settle();
        assertTrue(Host.top() instanceof PhotoDetailActivity);
        Host.waitFor(() -> loaded((ImageView) Host.top().findViewById(R.id.photo)));
        menu(R.id.menu_photo_main);
        // Making a photo the avatar opens the crop view first; Next confirms the crop and returns
        // to the photos screen.
        Host.waitFor(() -> Host.top().findViewById(R.id.CropImageView) != null);
        menu(R.id.menu_next);
        Host.waitFor(() -> Host.top() instanceof PhotosActivity);
        // The profile's photo3 field is what this test treats as the avatar, set once the crop is
        // confirmed.
        String avatar = server.getOwnProfile().getPhoto3();
        assertNotNull(avatar);
        // Drawer item 8 opens the member's own profile, where the new avatar must load.
        drawerItem(8);
        assertTrue(Host.top() instanceof ProfileActivity);
        Host.waitFor(() -> loaded((ImageView) Host.top().findViewById(R.id.avatar)));

        // Long press on the car photo removes it.
        drawerItem(6);
        View car = photoCells().get(1);
        grid = (GridView) Host.top().findViewById(android.R.id.list);
        // The long-click listener is called directly with the car cell and its adapter position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, car, grid.getPositionForView(car), 0);
        Host.settle();
        Screens.popupItem();
        // The grid drops to one cell, and only the car photo is gone from the server.
        Host.waitFor(() -> photoCells().size() == 1);
        assertEquals(0, server.getUserPhotos(me, "car").size());
        assertEquals(1, server.getUserPhotos(me, "user").size());
    }

    @Test
    public void galleryPicturesThatCannotBeSentAreNotUploaded() throws Exception {
        // A picture the app finds no file for: nothing happens.
        menu(R.id.menu_image_gallery);
        dialogItem(0);
        // A content URI with nothing behind it; the assertions at the end show nothing was
        // uploaded.
        Host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A picture over the size limit (5 MB): a notice, nothing sent.
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        RandomAccessFile f = new RandomAccessFile(big, "rw");
        // 6 × 1,048,576 = 6,291,456 bytes, above the 5 MB limit of 5,242,880 bytes.
        f.setLength(6 * 1048576L);
        f.close();
        menu(R.id.menu_image_gallery);
        dialogItem(0);
        Host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        // The expected notice is the app's limit message formatted with 5, the limit in megabytes.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photos_limit_message, 5f),
                ShadowToast.getTextOfLatestToast());
        assertTrue(Host.top() instanceof PhotosActivity);
        assertEquals(0, server.getUserPhotos(me, "user").size());
        // No image view on the screen means no photo cell was added.
        assertNull(Host.top().findViewById(R.id.image));
    }

    /** The photo cells of the grid (headers left out), in grid order. */
    private static List<View> photoCells() {
        GridView grid = (GridView) Host.top().findViewById(android.R.id.list);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children that hold an image view count as photo cells; header rows do not have
            // one.
            if (grid.getChildAt(i).findViewById(R.id.image) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }
}
