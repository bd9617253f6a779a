package kz.garravan.host;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device's data partition, which Robolectric leaves at a /data that does not exist here: as on
 * Android, data/PACKAGE under it is the app's own data directory (the databases and preferences
 * the app writes), so code that names the device path (/data/data/PACKAGE/...) finds its files.
 */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getDataDirectory() {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getDataDir().getParentFile(), "device-data");
        File own = new File(root, "data/" + app.getPackageName());
        if (!own.exists()) {
            own.getParentFile().mkdirs();
            try {
                Files.createSymbolicLink(own.toPath(), app.getDataDir().toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return root;
    }
}
