/*
 * Installs a bundled APK together with its OBB data. start runs on a worker thread: it copies the
 * APK asset into this app's OBB directory, unpacks a zip asset into the target package's OBB
 * directory, then opens the system installer on the copied APK through a FileProvider Uri.
 * Progress goes out as toasts and as byte counts in MainActivity.progressText, both posted to the
 * UI thread through the Activity held as context. The other public methods check and request the
 * two permissions the work needs: storage access (all-files access from Android 13, write
 * permission before) and installing from unknown sources.
 */
package shiro.apk.and.obb.unpacker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unpack {
    /**
     * Cast to Activity for runOnUiThread and requestPermissions, so it must be an Activity.
     */
    private final Context context;

    private final String apkFileName = "original.apk";
    private final String packageName = "com.tocaboca.tocakitchen2";
    private final String obbZipFileName = "main.4344." + packageName + ".zip";
    private File pathToBaseApk;
    private File obbFolderApk;


    public Unpack(Context context) {
        this.context = context;
        setPathToBaseApk(new File(context.getObbDir(), apkFileName));
        // Derived by swapping this app's package name inside its own OBB path, e.g.
        // …/Android/obb/shiro.apk.and.obb.unpacker becomes …/Android/obb/ followed by packageName.
        setObbFolderApk(new File(context.getObbDir().getAbsolutePath()
                .replace("shiro.apk.and.obb.unpacker",
                        packageName)));
    }

    public void start(){
        // The steps run in order on a background thread, so the install prompt appears only after
        // both copies finish. A failure in any step is only logged. An IOException in either copy
        // becomes a RuntimeException and skips the install.
        Thread th = new Thread(() -> {
            try {
                copyApkFromAssets();

                copyObbFromAssets();

                installApk();

            } catch (Throwable e) {
                Log.e("KestrelCrash", e.toString());
            }
        });
        th.start();
    }

    /**
     * Requests whichever storage permission checkGrantedAllPermission tests on this Android
     * version, and does nothing when it is already held; the outcome is picked up by the
     * activity's checks in onResume.
     */
    public void giveAccessToData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isManageExternalStoragePermissionGranted()) {
                givePermissionForThirdAndroid();
            }
        } else {
            if (!checkWritePermissionGranted()) {
                final int REQUEST_CODE_WRITE_STORAGE = 100;
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE);
            }
        }
    }

    public void giveUnknownSourcesInstallation() {
        // From Android 8 it opens the unknown-sources screen for this package; earlier versions
        // get the general security settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } else {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(packageURI);
            context.startActivity(intent);
        }
    }
    /**
     * Opens the all-files access settings list; any exception from starting it is ignored.
     */
    private void givePermissionForThirdAndroid(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isManageExternalStoragePermissionGranted()) {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                try{
                    context.startActivity(intent);
                } catch (Exception ignored) {}
            }
        }
    }
    private void copyApkFromAssets() {
        showToast(MainActivity.getStringFromResources(R.string.copyingApk));
        File fileDir = getPathToBaseApk().getParentFile(); // Get the parent directory of the APK file
        // If the folder cannot be created the copy returns without writing, and installApk then
        // finds no file and does nothing.
        if (fileDir != null && !fileDir.exists()) {
            // The parent directory does not exist, we need to create it
            if (!fileDir.mkdirs()) {
                return;
            }
        }

        // clear directory
        if (fileDir != null)
            Files.clearDirectory(fileDir);

        try (InputStream is = context.getAssets().open(apkFileName);
             BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(getPathToBaseApk()))) {
            byte[] buffer = new byte[3072];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each entry is written under the target folder at its path inside the zip; directory entries,
     * and missing parents of files, are created as they come.
     */
    private void copyObbFromAssets() {
        showToast(MainActivity.getStringFromResources(R.string.copyingOBB));

        File obbFolder = getObbFolderApk();
        if (!obbFolder.exists() && !obbFolder.mkdirs()) {
            return;
        }
        // clear directory
        Files.clearDirectory(obbFolder);

        try (InputStream is = context.getAssets().open(obbZipFileName);
             ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry zipEntry;
            // count is never reset between entries, so an update is posted on every 5th read of up
            // to 10,000 bytes across the whole zip, e.g. the 5th, 10th and 15th reads overall.
            byte[] buffer = new byte[10 * 1000];
            // Size counter
            long writtenBytes = 0;
            long totalBytes;
            int count = 0;
            // get text
            String copyingOBB = MainActivity.getStringFromResources(R.string.copyingOBB);
            String bytes = MainActivity.getStringFromResources(R.string.bytes);
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {

                    File outputFile = new File(obbFolder, zipEntry.getName());
                    outputFile.getParentFile().mkdirs();
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                    totalBytes = zipEntry.getSize();
                    // writtenBytes restarts for each entry, so the figure shown covers only the
                    // current file, set against that entry's size from getSize.
                    writtenBytes = 0;
                    int length;
                    // read returns -1 at the end of the current entry rather than of the whole
                    // zip, so each pass of this loop writes one file.
                    while ((length = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, length);

                        count++;

                        writtenBytes += length;  // Update the size counter

                        // Display progress in bytes
                        if (count % 5 == 0){ // every 5 iterations, update the GUI
                            final String message = copyingOBB + ": " + writtenBytes + "/" + totalBytes + " " + bytes;
                            ((Activity) context).runOnUiThread(() -> {
                                // Runs later on the UI thread with the message built at posting
                                // time; it needs progressText to have been set by the main layout.
                                MainActivity.progressText.setText(message);
                            });
                        }

                    }
                        bos.flush();
                    }
                    zis.closeEntry();
                } else {
                    File directory = new File(obbFolder, zipEntry.getName());
                    directory.mkdirs();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The authority has to match this app's declared provider, and FLAG_GRANT_READ_URI_PERMISSION
     * lets the installer read the file through the Uri; errors are swallowed.
     */
    private void installApk() {
        if (getPathToBaseApk().exists()) {
            try {
                Uri uri = FileProvider.getUriForFile(context, "shiro.apk.and.obb.unpacker.fileprovider", getPathToBaseApk());

                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(intent);
            } catch (Throwable ignored) {}
        }
    }


    // check permissions =========
    public boolean checkUnknownAppSourcesPermission() {
        // canRequestPackageInstalls reflects the per-app toggle that
        // giveUnknownSourcesInstallation opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true; // For API levels below 26, the permission is not required.
    }

    public boolean checkWritePermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false below Android 13, where checkGrantedAllPermission tests the write permission
     * instead.
     */
    public boolean isManageExternalStoragePermissionGranted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Environment.isExternalStorageManager();
        }
        return false;
    }

    public boolean checkGrantedAllPermission(){
        // Counts one for the storage check that fits the version and one for install permission,
        // so 2 means both; e.g. on Android 13 with all-files access but no install permission the
        // count is 1 and the result is false.
        byte counter = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (isManageExternalStoragePermissionGranted())
                counter++;
        }else {
            if (checkWritePermissionGranted())
                counter++;
        }
        if (checkUnknownAppSourcesPermission())
            counter++;


        return counter == 2;
    }


    private File getPathToBaseApk() {
        return pathToBaseApk;
    }

    private void setPathToBaseApk(File pathToBaseApk) {
        this.pathToBaseApk = pathToBaseApk;
    }

    public File getObbFolderApk() {
        return obbFolderApk;
    }

    public void setObbFolderApk(File obbFolderApk) {
        this.obbFolderApk = obbFolderApk;
    }

    /**
     * Posted to the UI thread because the copy methods call this from the worker thread.
     */
    private void showToast(String text){
        ((Activity)context).runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
