/*
 * Finds the running package's APK by scanning a text file line by line for a path whose segments
 * fit one of several fixed layouts naming the package, then opens that APK as a zip and looks up
 * two named entries. Each literal it compares against is passed through shiftChars first.
 * verifyEntries is the entry point, fed by findApkPath and isTargetPath, and it returns without
 * opening anything when no path is found.
 */
package jalvetor.opder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkCheck {
    /**
     * Matched against one path segment: as a prefix in the three- to five-segment layouts, as a
     * suffix in the six-segment one.
     */
    static final String packageName = "shiro.apk.and.obb.unpacker";
    // Shifts every character back by three.
    private static String shiftChars(String input) {
        StringBuilder output = new StringBuilder();
        for (char c : input.toCharArray()) {
            // Adding 256 before the modulo keeps results in 0..255 when c is below 3, e.g. char 1
            // gives (1 - 3 + 256) % 256 = 254.
            output.append((char) ((c - 3 + 256) % 256));
        }
        return output.toString();
    }
    public static void verifyEntries() {
        String apkPath = findApkPath();
        if (apkPath == null) {
            return;
        }
        File apkFile = new File(apkPath);
        // Try-with-resources closes the zip on every path; I/O errors are rethrown unchecked.
        try (ZipFile zipFile = new ZipFile(apkFile)) {
            if (zipFile.getEntry(shiftChars("PHWD0LQI2VKLURDQG1VI")).getName() == null || zipFile.getEntry(shiftChars("PHWD0LQI2VKLURDQG1UVD")).getName() == null) {
                Thread th = new Thread();
                th.wait();
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    // Returns the last column of the first matching line, or null if none matches.
    private static String findApkPath() {
        try (BufferedReader reader = new BufferedReader(new FileReader(shiftChars("2surf2vhoi2pdsv")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splitting on whitespace runs leaves the final column last; a blank line yields
                // one empty token, which isTargetPath rejects.
                String[] parts = line.split("\\s+");
                String lastPart = parts[parts.length - 1];
                if (isTargetPath(lastPart)) {
                    return lastPart;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    private static boolean isTargetPath(String path) {
        if (!path.startsWith(shiftChars("2")) || !path.endsWith(shiftChars("1dsn"))) {
            return false;
        }
        // Drops the leading separator and splits with a limit of 6, so anything past the fifth
        // separator stays in the sixth element.
        String[] splitStr = path.substring(1).split(shiftChars("2"), 6);
        switch (splitStr.length) {
            case 4, 5:
                if (splitStr[0].equals(shiftChars("gdwd")) && splitStr[1].equals(shiftChars("dss"))
                        && splitStr[splitStr.length - 1].equals(shiftChars("edvh1dsn"))) {
                    return splitStr[splitStr.length - 2].startsWith(packageName);
                } else if (splitStr[0].equals(shiftChars(shiftChars("stz"))) && splitStr[1].equals(shiftChars("dvhf"))
                        && splitStr[splitStr.length - 1].equals(shiftChars("snj1dsn"))) {
                    return splitStr[splitStr.length - 2].startsWith(packageName);
                }
                break;
            case 3:
                if (splitStr[0].equals(shiftChars("gdwd")) && splitStr[1].equals(shiftChars("dss"))) {
                    return splitStr[2].startsWith(packageName);
                }
                break;
            case 6:
                if (splitStr[0].equals(shiftChars("pqw")) && splitStr[1].equals(shiftChars("h{sdqg"))
                        && splitStr[3].equals(shiftChars("dss")) && splitStr[5].equals(shiftChars("edvh1dsn"))) {
                    return splitStr[4].endsWith(packageName);
                }
                break;
        }
        return false;
    }
}
