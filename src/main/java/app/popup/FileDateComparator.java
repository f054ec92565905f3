package app.popup;

import java.io.File;
import java.util.Comparator;

// Orders files newest first
public final class FileDateComparator implements Comparator {
    /**
     * Arguments must be Files. Equal modification times return 0, so a stable sort keeps their
     * order.
     */
    public final int compare(Object first, Object second) {
        File firstFile = (File) first;
        File secondFile = (File) second;
        if (firstFile.lastModified() > secondFile.lastModified()) {
            return -1;
        }
        if (firstFile.lastModified() == secondFile.lastModified()) {
            return 0;
        }
        return 1;
    }
}
