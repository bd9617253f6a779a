package kz.garravan.data;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.garravan.R;
import kz.garravan.domain.loader.ProfileCacheLoader;
import kz.garravan.domain.loader.ProfileUserLoader;
import kz.garravan.domain.model.CropPhoto;
import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Profile;
import kz.garravan.provider.DicOptionsContract;
import kz.garravan.provider.OptionsContract;
import kz.garravan.provider.PhotosContract;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotosSyncTest extends DataCase {

    /** Own profile loaded, edited (date, flag, option) and saved; loaded again it holds the edits; another member's profile loads. */
    @Test
    public void profileRoundTrip() throws Exception {
        long bob = member("bob@example.com", "Bob");
        long ann = member("ann@example.com", "Ann");
        Profile own = new ProfileCacheLoader(app, false).loadProfile();
        assertEquals("Ann", text(ProfilesContract.profileUri("" + ann), "name"));

        assertEquals(0, run(SyncRestService.loadDicOptionsIntent(app, reply, "options")));
        Option option;
        try (Cursor c = app.getContentResolver().query(DicOptionsContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            option = new Option(c);
        }
        own.setSurname("Lee");
        own.setBirthdate(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse("01.05.1990"));
        own.setDriver(true);
        own.setOptions(new Option[]{option});
        assertEquals(0, run(SyncRestService.saveProfileIntent(app, reply, "save", own)));

        app.getContentResolver().delete(ProfilesContract.CONTENT_URI, null, null);
        app.getContentResolver().delete(OptionsContract.CONTENT_URI, null, null);
        Profile again = new ProfileCacheLoader(app, false).loadProfile();
        assertEquals("Lee", again.getSurname());
        assertEquals("01.05.1990", new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(again.getBirthdate()));
        assertEquals("1", text(ProfilesContract.profileUri("" + ann), "is_driver"));
        assertEquals(option.getCode(), text(OptionsContract.optionsUriForUser("" + ann), "code"));

        assertEquals("Bob", new ProfileUserLoader(app, bob).loadProfile().getName());
    }

    /** Upload to both albums, reload, make one the avatar (served back under base_uri), remove it. */
    @Test
    public void photosAndAvatar() throws Exception {
        long ann = member("ann@example.com", "Ann");
        new ProfileCacheLoader(app, false).loadProfile();
        assertEquals(0, run(SyncRestService.savePhotoIntent(app, reply, "up", Members.picture("a.png").getPath(), 0)));
        assertEquals(0, run(SyncRestService.savePhotoIntent(app, reply, "up", Members.picture("b.png").getPath(), 1)));
        app.getContentResolver().delete(PhotosContract.CONTENT_URI, null, null);
        assertEquals(0, run(SyncRestService.loadPhotosIntent(app, reply, "load")));
        assertEquals(1, rows(PhotosContract.userPhotosUri("" + ann), "album_id=0").size());
        assertEquals(1, rows(PhotosContract.userPhotosUri("" + ann), "album_id=1").size());
        long photoId = rows(PhotosContract.userPhotosUri("" + ann), "album_id=0").get(0).getAsLong("photo_id");

        assertEquals(0, run(SyncRestService.uploadAvatarIntent(app, reply, "avatar", new CropPhoto(photoId, 0, 0, 100, 100))));
        String avatar = text(ProfilesContract.profileUri("" + ann), "photo_3");
        HttpURLConnection image = (HttpURLConnection) new URL(app.getString(R.string.base_uri) + avatar).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentType().startsWith("image/"));

        assertEquals(0, run(SyncRestService.removePhotosIntent(app, reply, "remove", photoId, 0)));
        assertTrue(rows(PhotosContract.CONTENT_URI, "photo_id=?", "" + photoId).isEmpty());
        assertEquals(0, run(SyncRestService.loadPhotosIntent(app, reply, "load")));
        assertEquals(1, rows(PhotosContract.userPhotosUri("" + ann)).size());
    }
}
