/*
 * Represents a named storage location addressed by a Uri, either a file: Uri or a document-tree
 * Uri. It is parcelled as the name, then a 1/0 flag, then the Uri when the flag is 1. Equality,
 * hashing and ordering use only the name, so two roots with the same name and different Uris are
 * equal.
 */
package storage.roots;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Objects;

public class StorageRoot implements Parcelable, Comparable<Object> {
  public String name;
  public Uri uri;

  public StorageRoot() {
  }

  public StorageRoot(Parcel parcel) {
    this.name = parcel.readString();
    // Mirrors writeToParcel: a flag of 1 means a Uri follows, and 0 leaves uri null.
    if(parcel.readInt() == 1) {
      this.uri = parcel.readParcelable(Uri.class.getClassLoader());
    }
  }

  public StorageRoot(@NonNull String name, @NonNull Uri uri) {
    this.name = name;
    this.uri = uri;
  }

  public StorageRoot(@NonNull String name, @NonNull File f) {
    this.name = name;
    this.uri = DocumentFile.fromFile(f).getUri();
  }

  public DocumentFile toDocumentFile(Context context) {
    // Only file: Uris map back to a File path; any other scheme is treated as a tree Uri.
    if("file".equals(uri.getScheme())) {
      return DocumentFile.fromFile(new File(uri.getPath()));
    }

    return DocumentFile.fromTreeUri(context, uri);
  }

  public boolean isAccessible(Context context) {
    DocumentFile d = toDocumentFile(context);
    // fromTreeUri can return null, which counts as inaccessible.
    if(d == null) {
      return false;
    }

    // Read access alone is not enough; both read and write are required.
    return d.canRead() && d.canWrite();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);

    if(this.uri != null) {
      dest.writeInt(1);
      dest.writeParcelable(this.uri, flags);
    } else {
      dest.writeInt(0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<StorageRoot> CREATOR = new Creator<StorageRoot>() {
    @Override
    public StorageRoot createFromParcel(Parcel parcel) {
      return new StorageRoot(parcel);
    }

    @Override
    public StorageRoot[] newArray(int i) {
      return new StorageRoot[i];
    }
  };

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(o == null || StorageRoot.class != o.getClass()) {
      return false;
    }
    StorageRoot other = (StorageRoot)o;
    return Objects.equals(this.name, other.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name);
  }

  @Override
  public int compareTo(@NonNull Object o) {
    // Throws ClassCastException for non-StorageRoot arguments; ordering by name matches equals.
    return name.compareTo(((StorageRoot)o).name);
  }
}
