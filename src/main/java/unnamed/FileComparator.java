/*
 * Singleton file comparator whose ordering comes entirely from a FileStore helper.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator<File> {
    private static final FileComparator INSTANCE = new FileComparator();

    public static Comparator<File> getInstance() {
        return INSTANCE;
    }

    private FileComparator() {
    }

    @Override
    public int compare(File file, File otherFile) {
        // The result has the sign convention of Comparator.compare.
        return FileStore.access$1800(file, otherFile);
    }
}
