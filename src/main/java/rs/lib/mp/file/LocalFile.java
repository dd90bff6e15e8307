package rs.lib.mp.file;

import java.io.File;

/** A file or folder on this device's disk. */
public class LocalFile {
    private final File file;

    public LocalFile(String path) {
        file = new File(path);
    }

    public LocalFile(String parent, String name) {
        file = new File(parent, name);
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean delete() {
        // Returns false on failure. A folder is deleted only when empty.
        return file.delete();
    }

    /** The files in this folder that the filter accepts; null when this is not a readable folder. */
    public LocalFile[] listFiles(LocalFileFilter filter) {
        // File.listFiles gives null for a non-folder or an I/O error. That null is passed on so
        // callers can tell it from empty.
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        java.util.ArrayList<LocalFile> result = new java.util.ArrayList<>();
        for (File f : files) {
            // Each entry keeps its full path, not just its name.
            LocalFile localFile = new LocalFile(f.getPath());
            if (filter.accept(localFile)) {
                result.add(localFile);
            }
        }
        return result.toArray(new LocalFile[0]);
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
