// Stand-in for ms.imfusion.utils.FileChooser (the maker's library): lists a device folder for the file picker.
package ms.imfusion.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ms.imfusion.model.MSFile;

public class FileChooser {

    /** A "Parent Directory" entry (when there is a parent), then the folders, then the files, each by name. */
    public ArrayList<MSFile> getCurrentList(File directory) {
        ArrayList<MSFile> list = new ArrayList<>();
        File parent = directory.getParentFile();
        if (parent != null)
            list.add(new MSFile("..", parent.getPath(), "Parent Directory", "", parent.lastModified()));
        File[] children = directory.listFiles();
        if (children == null)
            return list;
        Arrays.sort(children, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase()));
        for (File child : children) {
            list.add(new MSFile(child.getName(), child.getPath(), child.isDirectory() ? "folder" : "file",
                    child.isDirectory() ? "" : String.valueOf(child.length()), child.lastModified()));
        }
        return list;
    }

    /** A byte count as text ("2.5 MB"); text that is no number comes back as it is. */
    public static String getFileSize(String bytes) {
        double size;
        try {
            size = Double.parseDouble(bytes);
        } catch (NumberFormatException | NullPointerException e) {
            return bytes;
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " " + units[0] : String.format(java.util.Locale.US, "%.1f %s", size, units[unit]);
    }
}
