/*
 * Carries a result-callback binder in a Parcelable so it can cross process boundaries.
 * Unparcelling reads a strong binder and either uses the local receiver or wraps the binder in a
 * proxy. send forwards results to that receiver and drops remote failures. When parcelled with no
 * receiver, it creates a ResultStub whose deliverResult calls back into onReceiveResult.
 */
package app.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@SuppressLint("BanParcelableUsage") @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ResultReceiverParcel implements Parcelable {
  public IResultReceiver receiver;

  /**
   * Raw Creator, so both methods are typed as returning Object and Object[].
   */
  public static final Creator<ResultReceiverParcel> CREATOR = new Creator() {
    @Override public Object createFromParcel(Parcel source) {
      return new ResultReceiverParcel(source);
    }

    @Override public Object[] newArray(int size) {
      return new ResultReceiverParcel[size];
    }
  };

  public ResultReceiverParcel(Parcel in) {
    IBinder binder = in.readStrongBinder();
    IResultReceiver result;
    if(binder == null) {
      result = null;
    } else {
      // Use the local receiver when in the same process, otherwise wrap the remote binder
      IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
      result = local instanceof IResultReceiver ? (IResultReceiver)local : new IResultReceiver.Stub.Proxy(binder);
    }
    receiver = result;
  }

  /**
   * No-op here; it is reached only through ResultStub.deliverResult, so subclasses override it to
   * handle results.
   */
  public void onReceiveResult(int resultCode, Bundle resultData) {
  }

  /**
   * Does nothing when receiver is null, and any RemoteException from the other side is swallowed.
   */
  public void send(int resultCode, Bundle resultData) {
    if(receiver != null) {
      try {
        receiver.deliverResult(resultCode, resultData);
      } catch(RemoteException ignored) {
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Synchronized so that concurrent writes lazily create one shared stub rather than two.
    synchronized(this) {
      if(receiver == null) {
        // The stub lets the receiving side call back into this object's onReceiveResult.
        receiver = new ResultStub();
      }
      out.writeStrongBinder(receiver.asBinder());
    }
  }

  public class ResultStub extends IResultReceiver.Stub {
    @Override public void deliverResult(int resultCode, Bundle resultData) {
      onReceiveResult(resultCode, resultData);
    }
  }
}
