/*
 * Shows a bottom sheet with a text field and saves the typed text under the username given in the
 * fragment arguments, by inserting a row through UserStore. The insert is attempted only when no
 * stored user already has that name. The host context is cast to OnSaveListener and is told the
 * outcome after the sheet closes. setupDialog inflates the layout, attaches sheetCallback to the
 * sheet's BottomSheetBehavior and wires the OK button, so onAttach must have stored the context
 * before it runs.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.listeners.UserStore;
import app.model.NamedValue;

import pzy64.pastebin.R;

public class SaveUserSheet extends BottomSheetDialogFragment {
    public Button ok;
    public String username;
    public EditText contentInput;
    public Context context;
    public OnSaveListener listener;
    public UserStore store;
    // stays true unless the username is already stored
    public boolean canSave = true;

    /**
     * Dragging the sheet fully hidden dismisses the fragment, so it is removed rather than left
     * attached with no visible content; setupDialog registers this callback.
     */
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for setupDialog, which inflates with it, builds the UserStore from it and casts it
        // to OnSaveListener.
        this.context = context;
    }

    /**
     * When no animation comes back but nextAnim is given, it is loaded here. The view
     * draws into a hardware layer while the animation runs and returns to no layer at its end.
     * getView() is checked again because the view may be gone by then.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            });
        }
        return anim;
    }

    @Override
    public void onDismiss(DialogInterface i) {
        super.onDismiss(i);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(context, R.layout.frag_saveduser_dialog, null);
        dialog.setContentView(view);

        contentInput = view.findViewById(R.id.content);
        ok = view.findViewById(R.id.ok);

        // The host must implement OnSaveListener, otherwise this cast throws ClassCastException.
        listener = (OnSaveListener) context;
        // The inflated view's parent is the sheet container, whose CoordinatorLayout params carry
        // the BottomSheetBehavior; a different behavior or none leaves sheetCallback unregistered.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent())
                .getLayoutParams())
                .getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

        store = new UserStore(context);
        // If the key is absent, the literal "error" is used as the username.
        username = getArguments().getString("username", "error");

        ok.setOnClickListener(view1 -> {
            // Blocks back presses and outside taps while the save runs.
            setCancelable(false);
            // Any stored name equal to the username sets canSave to false, e.g. with "bob" already
            // stored, saving "bob" skips the insert but still dismisses and reports false.
            for (NamedValue p : store.getUsers()) {
                if (p.name.contentEquals(username)) {
                    canSave = false;
                }
            }
            if (canSave) {
                String text = contentInput.getText().toString();
                // The store is opened before the database is used, and its helper is closed
                // afterwards even when the insert throws, because the exception is caught.
                store.open();
                try {
                    // Bound parameters fill the two columns in order: username, then the typed
                    // text.
                    store.database.execSQL("INSERT INTO UStore VALUES ( ?, ? );", new Object[]{username, text});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                store.helper.close();
            }
            dismiss();
            // The flag passed here comes only from the duplicate check; a caught insert failure
            // still reports true.
            listener.onUserSaved(canSave);
        });
    }

    /**
     * Implemented by the host context to learn whether the save was attempted.
     */
    public interface OnSaveListener {
        void onUserSaved(boolean canSave);
    }
}
