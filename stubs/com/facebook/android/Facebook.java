/*
 * Stand-in for Facebook's Android SDK, not Facebook's code. Facebook's sign-in and feed
 * service can't be reached from this build, so this class signs in the local user and keeps
 * the posts it receives in memory, where a test can read them back. It opens no connection.
 * It has only the members that FacebookActivity calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
    /** Every post received, in order: its graph path and its parameters. */
    public static final List<Bundle> POSTS = new ArrayList<Bundle>();

    private String userId;
    private String userName;

    /** Signs in the user of this machine. */
    public void authorize(Activity activity) {
        // The SDK's authorize opens a sign-in flow. This stub signs in at once, with an id hashed
        // from the system user name.
        userName = System.getProperty("user.name");
        userId = String.valueOf(userName.hashCode() & 0x7fffffff);
    }

    /** GET on the graph: "me" answers the signed-in user's id and name as JSON. */
    public String request(String graphPath) throws IOException {
        checkSignedIn();
        if (!graphPath.equals("me")) {
            throw new IOException("Unknown path: " + graphPath);
        }
        try {
            return new JSONObject().put("id", userId).put("name", userName).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** POST on the graph: "ID/feed" keeps the post on that user's wall and answers its id. */
    public String request(String graphPath, Bundle params, String method) throws IOException {
        checkSignedIn();
        if (!method.equals("POST") || !graphPath.equals(userId + "/feed")) {
            throw new IOException("Not allowed: " + method + " " + graphPath);
        }
        Bundle post = new Bundle(params);
        post.putString("path", graphPath);
        POSTS.add(post);
        return "{\"id\":\"" + userId + "_" + POSTS.size() + "\"}";
    }

    private void checkSignedIn() throws IOException {
        if (userId == null) {
            throw new IOException("Not signed in");
        }
    }
}
