/*
 * Robolectric tests drive MainActivity through its permission screen, main screen, unpacking,
 * music, exit and link buttons, checking views, started intents, dialogs and toasts. Each test
 * first answers the storage and install-sources checks through launch, which builds a fresh
 * activity, then clicks views and reads the results through Robolectric shadows. Some state
 * outlives a single test and is set back by hand: setUp clears the static MusicPlayer.mediaPlayer,
 * the API 32 test restores Build.VERSION.SDK_INT, and assertExits puts the previous
 * SecurityManager back.
 */
package shiro.apk.and.obb.unpacker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Without an external storage directory getObbDir returns null, and the start test writes
        // its files there.
        Host.storage();
        // The player is a static field, so a player left by one test would otherwise turn up in
        // the next test's null checks.
        MusicPlayer.mediaPlayer = null;
    }

    /**
     * The answers must be set before setup, because setup runs create, start and resume, and those
     * steps read them.
     */
    private static ActivityController<MainActivity> launch(boolean storage, boolean installs) {
        Host.grant(storage, installs);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String image(MainActivity activity, int id) {
        return Host.image(activity.findViewById(id));
    }

    @Test
    public void launchShowsPermissionScreenUntilBothAreGranted() {
        // A new install, with neither answer granted, should see only the permission layout:
        // upLayout is there and the start button is not.
        MainActivity newInstall = launch(false, false).get();
        assertNotNull(newInstall.findViewById(R.id.upLayout));
        assertNull(newInstall.findViewById(R.id.start));

        // Each launch builds a new activity, so changing the answers between the two launches
        // gives two independent screens.
        MainActivity granted = launch(true, true).get();
        assertNotNull(granted.findViewById(R.id.start));
        assertNull(granted.findViewById(R.id.upLayout));
        assertEquals(granted.getString(R.string.textForInstruction), text(granted, R.id.mainTextView));
    }

    @Test
    public void permissionStatusImagesFollowEachAnswer() {
        // oneCheck follows storage access and twoCheck follows install sources; each shows the
        // drawable "green" when granted and "red" when not.
        MainActivity installsOnly = launch(false, true).get();
        assertEquals("red", image(installsOnly, R.id.oneCheck));
        assertEquals("green", image(installsOnly, R.id.twoCheck));

        MainActivity storageOnly = launch(true, false).get();
        assertEquals("green", image(storageOnly, R.id.oneCheck));
        assertEquals("red", image(storageOnly, R.id.twoCheck));
    }

    @Test
    public void storageAccessOpensAllFilesSettingsOnceFromApi33() {
        MainActivity activity = launch(false, false).get();
        activity.findViewById(R.id.upLayout).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // A second read returns null, so the click started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storageAccessBelowApi33IsAskedAtRuntimeAndShownByWritePermission() {
        ActivityController<MainActivity> controller = launch(false, true);
        MainActivity activity = controller.get();
        // SDK_INT is a static field shared by every later test, so it is saved here and restored
        // in finally even if an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, which sends the click down the branch for versions before 33.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            activity.findViewById(R.id.upLayout).performClick();
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

            // Only the write permission is granted; the all-files app op stays errored, yet after
            // pause and resume the main screen appears, so below API 33 storage counts as granted
            // by the write permission alone.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            controller.pause().resume();
            assertNotNull(activity.findViewById(R.id.start));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void unknownSourcesOpensItsSettingsForThisPackage() {
        MainActivity activity = launch(true, false).get();
        activity.findViewById(R.id.downLayout).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The data is a package: URI naming this app's own package.
        assertEquals(Uri.parse("package:shiro.apk.and.obb.unpacker"), settings.getData());
    }

    @Test
    public void restartDialogAppearsOnceWhenPermissionsWereJustGranted() {
        // Launching with nothing granted, then granting both and pausing and resuming, is what
        // returning from the settings screens looks like.
        ActivityController<MainActivity> controller = launch(false, false);
        Host.grant(true, true);
        controller.pause().resume();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A dialog that cannot be cancelled can only be left through its exit button.
        assertFalse(shadowOf(dialog).isCancelable());
        MainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.needRestart), shadowOf(dialog).getMessage().toString());
        Button exit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.exit), exit.getText().toString());
        // Idling the main looper runs any work the click posted there, so an exit posted by the
        // click still happens inside assertExits.
        assertExits(() -> {
            exit.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertNotNull(activity.findViewById(R.id.start));

        // Clearing the shadow's record of dialogs lets a fresh launch, with both answers already
        // granted, prove that no restart dialog appears.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutButtonTogglesTextAndLabel() {
        MainActivity activity = launch(true, true).get();
        Button about = activity.findViewById(R.id.about);

        about.performClick();
        assertEquals(activity.getString(R.string.aboutProgramInstruction), text(activity, R.id.mainTextView));
        assertEquals(activity.getString(R.string.toInstruction), about.getText().toString());

        about.performClick();
        assertEquals(activity.getString(R.string.textForInstruction), text(activity, R.id.mainTextView));
        assertEquals(activity.getString(R.string.about), about.getText().toString());
    }

    @Test
    public void startCopiesApkUnzipsObbAndOpensInstaller() throws Exception {
        MainActivity activity = launch(true, true).get();
        File apkFolder = activity.getObbDir();
        File obbFolder = new Unpack(activity).getObbFolderApk();
        // Leftover files in both folders, one of them inside a nested folder, check that the old
        // contents are removed before anything is copied.
        File leftApk = new File(apkFolder, "left.apk");
        File leftNested = new File(obbFolder, "old/left.bin");
        assertTrue(leftNested.getParentFile().mkdirs());
        assertTrue(leftApk.createNewFile() && leftNested.createNewFile());

        activity.findViewById(R.id.start).performClick();
        Intent install = null;
        // The test waits on real time: every 20 ms it idles the main looper so posted UI work
        // runs, then looks for a started activity, and it fails once 20 s pass without an install
        // intent.
        for (long end = System.currentTimeMillis() + 20000; install == null; Thread.sleep(20)) {
            assertTrue("no install intent", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        // One more idle applies any UI work posted after the install intent started.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("shiro.apk.and.obb.unpacker.fileprovider", install.getData().getAuthority());
        // assertEquals on the whole flags value means the intent carries the read grant and no
        // other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        try (InputStream asset = activity.getAssets().open("original.apk")) {
            // The bundled original.apk asset must reach the apk folder byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(apkFolder, "original.apk").toPath()));
        }
        assertFalse(leftApk.exists());
        // The nested folder itself must be gone as well, so clearing removes folders and not just
        // files.
        assertFalse(leftNested.exists() || leftNested.getParentFile().exists());
        // Unpacking should give data/payload.bin at 64000 bytes and a main.obb file.
        assertEquals(64000, new File(obbFolder, "data/payload.bin").length());
        assertTrue(new File(obbFolder, "main.obb").isFile());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.copyingApk)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.copyingOBB)));
        // The progress text is expected to read 50000/64000 rather than 64000/64000, which pins
        // the last update the view received.
        assertEquals(activity.getString(R.string.copyingOBB) + ": 50000/64000 " + activity.getString(R.string.bytes),
                text(activity, R.id.progress));
    }

    @Test
    public void musicFollowsTapsCompletionAndPauseResume() {
        ActivityController<MainActivity> controller = launch(true, true);
        MainActivity activity = controller.get();
        // ShadowMediaPlayer needs media info for a data source before it can play it; this
        // registers the raw music resource with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                Uri.parse("android.resource://shiro.apk.and.obb.unpacker/" + R.raw.music)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView music = activity.findViewById(R.id.music);

        // One tap starts playback and shows "enable"; a second tap ends it, clears the static
        // player and shows "disable".
        music.performClick();
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals("enable", Host.image(music));
        music.performClick();
        assertNull(MusicPlayer.mediaPlayer);
        assertEquals("disable", Host.image(music));

        music.performClick();
        // Finishing the track behaves like the second tap: the player is cleared and the icon goes
        // back to "disable".
        shadowOf(MusicPlayer.mediaPlayer).invokeCompletionListener();
        assertNull(MusicPlayer.mediaPlayer);
        assertEquals("disable", Host.image(music));

        music.performClick();
        // Pausing the activity pauses the player, and resuming starts it again.
        controller.pause();
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        // The view is looked up again so that the check reads the view the resumed screen actually
        // shows.
        music = activity.findViewById(R.id.music);
        assertEquals("enable", Host.image(music));
        shadowOf(MusicPlayer.mediaPlayer).invokeCompletionListener();
        assertNull(MusicPlayer.mediaPlayer);
        assertEquals("disable", Host.image(music));

        music.performClick();
        controller.pause();
        // Stopping here clears the static player that the last tap started.
        MusicPlayer.stop();
        assertNull(MusicPlayer.mediaPlayer);
    }

    @Test
    public void exitImageEndsTheApp() {
        MainActivity activity = launch(true, true).get();
        assertExits(activity.findViewById(R.id.exit)::performClick);
    }

    @Test
    public void linkButtonsOpenTheirUrls() {
        MainActivity activity = launch(true, true).get();
        // Buttons and URLs are parallel arrays: index i pairs each button with the address it
        // should open.
        int[] buttons = {R.id.FORpda, R.id.Telegram, R.id.SupportMe};
        String[] urls = {"https://forum.example/index.php?showuser=1000001",
                "https://chat.example/KestrelWrenMods", "https://donate.example/n/KESTRELWREN"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    /** Runs action with System.exit turned into an exception, and expects status 0. */
    @SuppressWarnings("removal")
    private static void assertExits(Runnable action) {
        // The replacement manager allows every permission check and throws only on exit, so the
        // action runs normally until it calls System.exit.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status) {
                // The message carries the exit status, which the catch block compares against
                // "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError rather than a SecurityException, so it is not
            // swallowed by the catch below.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
