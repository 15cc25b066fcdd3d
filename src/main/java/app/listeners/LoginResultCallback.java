/*
 * Handles the user-details result of a login task on its outer activity. A userName of "error"
 * marks failure, matching the placeholder values UserDetailsFetcher sends when its request fails.
 * Any other value is treated as success.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import pzy64.pastebin.Utils;

import pzy64.pastebin.Login;
import pzy64.pastebin.R;

public class LoginResultCallback implements UserDetailsFetcher.UserDetailsCallback {

    public final Login.LoginTask host;

    public LoginResultCallback(Login.LoginTask host) {
        this.host = host;
    }

    @Override
    public void onResult(String userName, String email, String accountType, String format, String privacy, String expiration, String avatarUrl) {
        // Dismissed first so the progress dialog closes on both branches.
        host.outer.progressDialog.dismiss();
        if (!userName.contentEquals("error")) {
            try {
                SharedPreferences pref = host.outer.getSharedPreferences("Pref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stores Utils.encode's result for the login response under key "id" in the
                // private "Pref" file.
                editor.putString("id", Utils.encode(host.outer.getApplicationContext(), host.outer.response));
                editor.apply();
                // Pressing OK finishes the login activity. setResult below runs before that, so
                // the caller receives RESULT_OK.
                AlertDialog alert = new AlertDialog.Builder(host.outer)
                        .setTitle(R.string.successful)
                        .setMessage(R.string.you_are_login)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                host.outer.finish();
                            }
                        })
                        .show();
                // getButton only returns the button after show has built the dialog, so the color
                // is set afterwards.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(host.outer, R.color.colorAccent));
                host.outer.setResult(Activity.RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The toast shows the activity's stored error message, while the dialog shows a fixed
            // login-error text whose OK button only dismisses it.
            Toast.makeText(host.outer, host.outer.errorMessage, Toast.LENGTH_SHORT).show();
            AlertDialog alert = new AlertDialog.Builder(host.outer)
                    .setTitle(host.outer.getString(R.string.error_permission))
                    .setMessage(R.string.login_error)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(host.outer, R.color.colorAccent));
            // Selecting the whole password lets the user retype it directly.
            host.outer.passwordField.selectAll();
        }
    }
}
