/*
 * Looks up a child folder of a DocumentFile, falling back to a file-backed DocumentFile at the
 * joined path.
 */
package support.compat.storage.document.util;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class FileHelper {

    /**
     * Returns the folder called name inside dir. When it is missing, the result is a DocumentFile
     * that does not exist (exists() is false), so the caller can create the folder and look again.
     */
    public static DocumentFile findDirectory(DocumentFile dir, String name) {
        DocumentFile found = dir.findFile(name);
        // A plain file with the same name is not taken as the folder.
        if (found != null && found.isDirectory()) {
            return found;
        }
        // Built from the path part of the URI: a dir whose URI path is /a/b, with name c, gives
        // /a/b/c.
        return DocumentFile.fromFile(new File(dir.getUri().getPath(), name));
    }
}
