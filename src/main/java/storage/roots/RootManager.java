/*
 * Keeps a set of storage roots persisted in default shared preferences under "flipper.roots", each
 * stored as a JSON string with "name" and "uri". The constructor loads them, and on versions
 * before Q with nothing stored it seeds a default external-storage root and saves it. addRoot
 * takes persistable access to a folder the user picked through the intent from
 * createOpenTreeIntent, then adds and saves the root. Because roots compare by name, the set holds
 * at most one root per name.
 */
package storage.roots;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RootManager {
  public Set<StorageRoot> roots = new HashSet<>();

  public RootManager(@NonNull Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

    Set<String> serializedRoots = sharedPref.getStringSet("flipper.roots", new HashSet<>());
    for(String serializedRoot : serializedRoots) {
      try {
        JSONObject json = new JSONObject(serializedRoot);
        StorageRoot root = new StorageRoot();
        root.name = json.getString("name");
        // optString yields an empty string when "uri" is absent, so the root keeps a null uri.
        String uriString = json.optString("uri");
        if(!uriString.isEmpty()) {
          root.uri = Uri.parse(uriString);
        }
        this.roots.add(root);
      } catch(JSONException e) {
        e.printStackTrace();
      }
    }

    // The default is seeded only when the stored set is empty, so a set whose entries all failed
    // to parse gets no default.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && serializedRoots.isEmpty()) {
      StorageRoot defaultRoot = new StorageRoot("defroot", Environment.getExternalStorageDirectory());
      this.roots.add(defaultRoot);
      this.saveRoots(context);
    }
  }

  @Nullable
  public StorageRoot findRoot(String name) {
    for(StorageRoot root : this.roots) {
      if(root.name.equals(name)) {
        return root;
      }
    }
    return null;
  }

  public final void saveRoots(@NonNull Context context) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    // The set is rebuilt from scratch, so roots removed from the set disappear from storage.
    Set<String> serializedRoots = new HashSet<>();

    for(StorageRoot root : this.roots) {
      try {
        JSONObject json = new JSONObject();
        json.put("name", root.name);
        json.put("uri", root.uri.toString());
        serializedRoots.add(json.toString());
      } catch(JSONException e) {
        e.printStackTrace();
      }
    }

    // apply writes asynchronously; the in-memory set is already current.
    sharedPref.edit().putStringSet("flipper.roots", serializedRoots).apply();
  }

  @Nullable
  public StorageRoot addRoot(@NonNull Context context, @NonNull String name, @NonNull Intent selectedFolderIntent) {
    Uri uri = selectedFolderIntent.getData();
    if(uri == null) {
      return null;
    }

    // Read and write access is persisted so the tree Uri stays usable after restarts.
    context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    StorageRoot root = new StorageRoot(name, uri);
    // If a root with this name exists, HashSet.add keeps the old one and ignores the new Uri, yet
    // the new root is still returned.
    this.roots.add(root);
    this.saveRoots(context);
    return root;
  }

  @Nullable
  public Intent createOpenTreeIntent(final Context context) {
    StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
    if(storageManager == null) {
      // Thrown when the storage service is unavailable, before the version check.
      throw new UnsupportedOperationException();
    }

    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      // Below Q the caller gets null, since getPrimaryStorageVolume and
      // createOpenDocumentTreeIntent need API 29.
      return null;
    }

    return storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
  }
}
