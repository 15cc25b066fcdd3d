package support.compat.storage.document.util;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import lib.storage.roots.StorageException;

public class FileHelper {

    /**
     * Returns the folder called name inside dir. When it is missing, a folder on the file system
     * comes back as a not yet existing DocumentFile (exists() is false), so the caller can create
     * it; a document tree, whose missing children can't be named, throws StorageException.
     */
    public static DocumentFile findDirectory(DocumentFile dir, String name) {
        DocumentFile found = dir.findFile(name);
        if (found != null && found.isDirectory()) {
            return found;
        }
        if ("file".equals(dir.getUri().getScheme())) {
            return DocumentFile.fromFile(new File(dir.getUri().getPath(), name));
        }
        throw new StorageException("No folder " + name + " in " + dir.getUri());
    }
}
