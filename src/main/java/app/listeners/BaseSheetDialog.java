/*
 * Abstract base pairing a public fragment reference with a subclass-supplied refresh.
 */
package app.listeners;

import androidx.fragment.app.Fragment;

public abstract class BaseSheetDialog {
    public Fragment fragment;

    public abstract void refresh();
}
