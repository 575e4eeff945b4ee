// Stand-in for the Facebook SDK's Graph API request: answers "/me/<list>" from the JSON file named by the
// system property "facebook.friends" ({"friends": [...], "invitable_friends": [...]}), an empty list without one.
package com.facebook;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    private final String graphPath;

    public GraphRequest(String graphPath) {
        this.graphPath = graphPath;
    }

    public GraphResponse executeAndWait() {
        if (!FacebookSdk.isInitialized())
            return new GraphResponse(null, "Facebook SDK not initialized");
        try {
            JSONArray list = new JSONArray();
            String file = System.getProperty("facebook.friends");
            if (file != null) {
                JSONObject lists = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
                JSONArray found = lists.optJSONArray(graphPath.substring(graphPath.lastIndexOf('/') + 1));
                if (found != null)
                    list = found;
            }
            return new GraphResponse(new JSONObject().put("data", list), null);
        } catch (Exception e) {
            return new GraphResponse(null, e.toString());
        }
    }
}
