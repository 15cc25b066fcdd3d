/*
 * Stateless static helpers for small arithmetic, string concatenation and StringBuilder appends.
 * Two helpers deal with binders: one logs an error and returns a new RemoteException for the
 * caller to throw, and one reads an IRemoteObject from a parcel and then recycles it.
 */
package util.text;

import compat.CompatUtils;
import remote.IRemoteObject;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class TextHelper {
  public static int sum(int v0, int v1, int v2, int v3) {
    return (((v0 + v1) + v2) + v3);
  }

  /**
   * Computes (v - old) * newr + oldr; for example v=5, old=1, newr=2, oldr=10 gives 18.
   */
  public static float mapRange(float v, float old, float newr, float oldr) {
    return (((v - old) * newr) + oldr);
  }

  public static int scaledSum(int i, int i2, int i3, int i4) {
    // Integer division happens after the multiply, so 7*3/2+1 gives 21/2=10 plus 1, which is 11;
    // i*i2 can overflow before dividing.
    return (((i * i2) / i3) + i4);
  }

  public static String concat(String str0, String str1) {
    return (str0 + str1);
  }

  public static String concat3(String str0, String str1, String str2) {
    return (str0 + str1 + str2);
  }

  public static String concatWithFragment(String str0, Fragment fragment, String str1) {
    return (str0 + fragment + str1);
  }

  public static String concatInt(String v0, int v1) {
    return v0 + v1;
  }

  public static String concatUri(String v0, Uri v1) {
    return v0 + v1;
  }

  public static StringBuilder newBuilder(String a) {
    return new StringBuilder()
      .append(a);
  }

  public static StringBuilder newBuilderPair(String a, String b) {
    return new StringBuilder()
      .append(a)
      .append(b);
  }

  /**
   * Mutates the given builder and returns its whole contents, including any text already in it.
   */
  public static String appendTwo(StringBuilder builder, String a, String b) {
    builder.append(a);
    builder.append(b);
    return builder.toString();
  }

  public static String appendThree(StringBuilder builder, String a, String b, String c) {
    builder.append(a);
    builder.append(b);
    builder.append(c);
    return builder.toString();
  }

  public static String appendFour(StringBuilder builder, String a, String b, String c, String d) {
    builder.append(a);
    builder.append(b);
    builder.append(c);
    builder.append(d);
    return builder.toString();
  }

  /**
   * Like appendFour but returns nothing, leaving the caller to use the builder.
   */
  public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
    builder.append(a);
    builder.append(b);
    builder.append(c);
    builder.append(d);
  }

  /**
   * Appends with a leading space and returns the builder's full text, not just the appended part.
   */
  public static String appendExceptionLabel(RecyclerView self, StringBuilder builder) {
    builder.append(" " + self + ", adapter:" + self.getAdapter() + ", layout:" + self.getLayoutManager()
        + ", context:" + self.getContext());
    return builder.toString();
  }

  /**
   * The exception is returned, not thrown, so the caller must throw it.
   */
  public static RemoteException logRemoteException(String msg, Throwable throwable) {
    CompatUtils.logError(msg, throwable);
    return new RemoteException();
  }

  public static IRemoteObject readInterface(Parcel parcel) {
    IRemoteObject result = IRemoteObject.Stub.asInterface(parcel.readStrongBinder());
    // The parcel is recycled here, so the caller must not touch it afterwards.
    parcel.recycle();
    return result;
  }

  /**
   * capacity only presizes the builder and does not limit the result's length.
   */
  public static String buildString(int capacity, String head, int i) {
    return new StringBuilder(capacity)
      .append(head)
      .append(i)
      .toString();
  }

  public static String buildWideString(int capacity, String a, int ia, String b, int ib) {
    return new StringBuilder(capacity)
      .append(a)
      .append(ia)
      .append(b)
      .append(ib)
      .toString();
  }
}
