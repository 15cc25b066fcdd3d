/*
 * Shows a connection error screen whose retry button checks the device's active network and
 * reports the result to the host activity. The host must implement ConnectionListener, because
 * onViewCreated casts getActivity() to it. The context kept in onAttach supplies the
 * ConnectivityManager. The screen uses the same hardware-layer animation handling as the downloads
 * screen.
 */
package app.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pzy64.pastebin.R;

public class NoConnectionFragment extends Fragment {

    public Context context;
    public ConnectionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_err_conn, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the host activity does not implement ConnectionListener, this cast throws
        // ClassCastException when the view is created.
        listener = (ConnectionListener) getActivity();
        view.findViewById(R.id.retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        // With no active network getActiveNetworkInfo returns null, which counts
                        // as disconnected. A network that is still connecting counts as connected.
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                        listener.onConnectionChanged(isConnected);
                    }
                }
        );
    }

    /**
     * The host activity decides what to do with the reported state; this fragment does no
     * navigation itself.
     */
    public interface ConnectionListener{
        void onConnectionChanged(boolean connected);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A missing animation is loaded from nextAnim. The hardware layer set for it is removed
        // when it ends, but only if the view still exists.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    if(getView() != null)getView().setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
        }

        return anim;
    }

}
