package app.popup;

import java.io.File;
import java.util.Comparator;

// Orders files newest first
public final class FileDateComparator implements Comparator<File> {
    /**
     * Equal modification times return 0, so a stable sort keeps their
     * order.
     */
    public final int compare(File firstFile, File secondFile) {
        if (firstFile.lastModified() > secondFile.lastModified()) {
            return -1;
        }
        if (firstFile.lastModified() == secondFile.lastModified()) {
            return 0;
        }
        return 1;
    }
}
