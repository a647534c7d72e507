/*
 * Looks up the Facebook user and posts a completion message with the store link to that user's
 * feed. setConnection creates the client; getID then authorizes it, reads id and name from the
 * "me" request, builds the feed path from the id and reports the outcome in a long toast. getID
 * reads the facebook field, so setConnection must be called first.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Shares the completed training on the user's Facebook wall.
 */
public class FacebookActivity extends Activity {
    Facebook facebook;
    /**
     * Filled by getID from the "me" response and reused for the feed path and the success toast.
     */
    String userID, userName;

    public void setConnection() {
        facebook = new Facebook();
    }

    public void getID(TextView txtUserName, ProgressBar pbLogin) {
        if (pbLogin != null)
            pbLogin.setVisibility(View.VISIBLE);
        String result;
        try {
            facebook.authorize(this);
            JSONObject me = new JSONObject(facebook.request("me"));
            userID = me.getString("id");
            userName = me.getString("name");
            if (txtUserName != null)
                txtUserName.setText(userName);

            Bundle post = new Bundle();
            post.putString("message", "Training completed!");
            post.putString("link", "https://play.google.com/store/apps/details?id=com.drasanix.eyetrainerpro");
            facebook.request(userID + "/feed", post, "POST");
            result = "Shared on your wall, " + userName + "!";
        } catch (IOException | JSONException e) {
            result = "Facebook share failed: " + e.getMessage();
        }
        if (pbLogin != null)
            pbLogin.setVisibility(View.GONE);
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
}
