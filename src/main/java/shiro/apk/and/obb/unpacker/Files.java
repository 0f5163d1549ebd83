package shiro.apk.and.obb.unpacker;

import java.io.File;

public class Files {

    /**
     * Deletes everything inside directory, nested folders included, and keeps the directory
     * itself. Unpack calls it before each copy so that nothing from an earlier run is left.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            file.delete();
        }
    }
}
