package rs.lib.mp.file;

/** Chooses files for LocalFile.listFiles. */
public interface LocalFileFilter {
    /**
     * Return true to keep the file in the listing.
     */
    boolean accept(LocalFile file);
}
