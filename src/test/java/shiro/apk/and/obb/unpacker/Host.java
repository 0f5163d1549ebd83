package shiro.apk.and.obb.unpacker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import android.widget.ImageView;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part that Robolectric does not do by itself: a device's storage and its answers. */
final class Host {

    private Host() {}

    /** Gives the device an external storage, as every phone has, so that getObbDir is not null. */
    static File storage() {
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    /** Answers the storage-access and install-sources checks as the user's settings would. */
    static void grant(boolean storage, boolean installs) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                storage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        if (storage) {
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(installs);
    }

    /** The name of the drawable resource that an image view shows, or null. */
    static String image(ImageView view) {
        if (view.getDrawable() == null) {
            return null;
        }
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return id == 0 ? null : view.getResources().getResourceEntryName(id);
    }
}
