/*
 * Hands out File objects inside one folder. file creates the folder on every call, so writers can
 * open the file directly.
 */
package app.storage;

import java.io.File;

/** The folder where the app keeps its small data files. */
public final class StorageContext {
    private final File directory;

    public StorageContext(File directory) {
        this.directory = directory;
    }

    public File file(String name) {
        directory.mkdirs();
        return new File(directory, name);
    }
}
