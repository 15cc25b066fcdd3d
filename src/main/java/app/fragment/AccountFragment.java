/*
 * Shows the signed-in account's name, email, account type and avatar. onAttach stores the context
 * and sets attached, and onViewCreated then reads the "id" entry from the "Pref" preferences and
 * decodes it with Utils.decode. If a network is connected or connecting and the decoded key is
 * non-empty, it starts a UserDetailsFetcher task with this fragment as the callback; otherwise it
 * shows an error dialog whose OK button opens Login. onResult fills the views only while attached,
 * and onDetach clears that flag, so a result that arrives after detaching is dropped.
 */
package app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import pzy64.pastebin.Utils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import app.listeners.UserDetailsFetcher;

import pzy64.pastebin.Login;
import pzy64.pastebin.R;

/**
 * The fragment is its own fetcher callback. Its fields are null until onAttach and onViewCreated
 * assign them.
 */
public class AccountFragment extends Fragment implements UserDetailsFetcher.UserDetailsCallback {
    public TextView nameView;
    public TextView emailView;
    public TextView accountTypeView;
    public RoundedImageView avatarView;
    public SharedPreferences prefs;
    public Context context;
    /**
     * True from onAttach until onDetach. onResult checks it before touching the context or any
     * view.
     */
    public boolean attached;

    @Override
    public void onResult(String name, String email, String accountType, String format, String privacy, String expiration, String avatarUrl) {
        if (attached) {
            // The request built here is fed from the avatarUrl argument, and its result goes
            // into avatarView.
            Glide.with(context).load(avatarUrl).into(avatarView);
            nameView.setText(name);
            emailView.setText(email);
            // The third argument is the account type; it must be non-null, since it is upper-cased
            // before display.
            accountTypeView.setText(accountType.toUpperCase());
            // Only a name of exactly "error" opens the Login screen, and the views have already
            // been filled with that result by then.
            if(name.contentEquals("error"))
                context.startActivity(new Intent(context, Login.class));
        }
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle bundle) {
        super.onViewCreated(v, bundle);
        nameView = v.findViewById(R.id.name);
        emailView = v.findViewById(R.id.email);
        avatarView = v.findViewById(R.id.avatar);
        accountTypeView = v.findViewById(R.id.acctype);

        // The same "Pref" file and "id" entry are read by MyPastesFragment to get the user key.
        prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        try {
            // Any exception from here to the end of the try block is only logged by the catch
            // below, so in that case neither the fetch nor the error dialog happens.
            String key = Utils.decode(context, prefs.getString("id", null));
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // A null active network counts as offline. isConnectedOrConnecting also accepts a
            // connection that is still being set up.
            boolean networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

            // Both conditions are needed. No network or an empty decoded key leads to the error
            // dialog instead.
            if (networkAvailable && key.length() > 0) {
                UserDetailsFetcher fetcher = new UserDetailsFetcher(context, key);
                fetcher.callback = this;
                // UserDetailsTask is an inner class of the fetcher, hence fetcher.new. callback is set
                // before execute so the result has somewhere to go.
                fetcher.new UserDetailsTask().execute();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage("Login Error!!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                context.startActivity(new Intent(context, Login.class));
                            }
                        })
                        .show();
                // getButton returns the dialog's buttons only after show(), which is why the
                // colour is set after the builder chain.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        attached = true;
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.frag_my_account, viewGroup, false);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // If the superclass supplies no animation, the one named by nextAnim is loaded here. A
        // nextAnim of 0 means there is none to load.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null && getView() != null) {
            // A hardware layer is used for the length of the animation and removed in
            // onAnimationEnd. The view is checked for null again there because it may be gone by
            // then.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        return anim;
    }

    @Override
    public void onDetach() {
        // Clearing the flag makes a late onResult do nothing.
        attached = false;
        super.onDetach();
    }
}
