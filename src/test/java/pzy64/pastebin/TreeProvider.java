/*
 * Serves a directory on disk as a documents provider for Robolectric tests. serve registers the
 * provider under AUTHORITY and returns a tree uri whose document id "root" is the served
 * directory; every other id is a path relative to it. file and uri convert between uris and files
 * in both directions, and query, call and openFile use them to list, create, delete and open
 * files. Every instance reads the one static root, so serve must run before any uri is resolved,
 * and a later serve repoints every uri handed out earlier.
 */
package pzy64.pastebin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The folder the user picks, served as a document tree over the calls DocumentFile makes (query,
 * create, delete, open), as the system's storage provider serves it.
 */
public class TreeProvider extends ContentProvider {
    public static final String AUTHORITY = "test.documents";
    /**
     * Set only by serve and read by every instance, so it always names the directory served last.
     */
    public static File root;

    /** Serves dir and returns the tree's uri, as the folder picker hands it back. */
    public static Uri serve(File dir) {
        root = dir;
        Robolectric.setupContentProvider(TreeProvider.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    /**
     * Turns a document id back into a file: "root" is the served directory itself, and any other
     * id is a path under it, so id "a/b.txt" gives root/a/b.txt.
     */
    public static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        return id.equals("root") ? root : new File(root, id);
    }

    public static Uri uri(Uri tree, File file) {
        // Inverse of file: root maps to the id "root", and anything else maps to its path relative
        // to root, so root/a/b.txt becomes id "a/b.txt" under the same tree.
        return DocumentsContract.buildDocumentUriUsingTree(tree,
                file.equals(root) ? "root" : root.toPath().relativize(file.toPath()).toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // MatrixCursor keeps only the requested columns; RowBuilder.add ignores a column name not
        // in the projection, so each row can list all four.
        MatrixCursor cursor = new MatrixCursor(projection);
        // A tree document uri has four path segments (tree, id, document, id), and a child-listing
        // uri adds a fifth, "children", so more than four means "list this folder".
        boolean children = uri.getPathSegments().size() > 4;
        // A plain document query yields one row when the file exists and none when it doesn't,
        // which is how callers see that a document is missing.
        File[] files = children ? file(uri).listFiles() : file(uri).exists() ? new File[]{file(uri)} : new File[0];
        for (File f : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri(uri, f)));
            row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
            // Any non-directory is reported as text/plain, whatever its extension.
            row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain");
            // Every row claims write, delete and create support, so callers that check these flags
            // treat every file as writable and deletable and every folder as open to new children.
            row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_DIR_SUPPORTS_CREATE);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The document the call targets arrives in extras under "uri": the parent folder for a
        // create, the document itself for a delete.
        Uri uri = extras.getParcelable("uri");
        Bundle out = new Bundle();
        if (method.equals("android:createDocument")) {
            File created = new File(file(uri), extras.getString(Document.COLUMN_DISPLAY_NAME));
            try {
                // mkdir and createNewFile return false when the name already exists, and then
                // "uri" is left out, so the caller gets no uri for the new document.
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? created.mkdir() : created.createNewFile()) {
                    out.putParcelable("uri", uri(uri, created));
                }
            } catch (IOException e) {
                // call can't throw a checked exception, so a failed create is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        } else if (method.equals("android:deleteDocument") && !file(uri).delete()) {
            throw new IllegalStateException("not deleted: " + uri);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string ("r", "w", "rw" and so on) becomes open flags; opening a missing file
        // for reading throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Mime types reach callers only through query's column; this method gives null for every
        // uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
