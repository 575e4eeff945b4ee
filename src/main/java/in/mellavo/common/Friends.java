package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.Constants;
import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Track;
import in.mellavo.User;
import in.mellavo.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance holding the friend lists and invite bookkeeping, persisted as one JSON
 * file. The static methods work on the instance held in Friends.friends.
 */
public class Friends {
	private static Context context;
	private static Friends friends;
	private JSONArray invitableFriends = new JSONArray(); //List of friends to be shown in facebook friend selector
	private JSONArray playingFriends = new JSONArray(); //List of friends playing the game
	private JSONArray psFriends = new JSONArray(); //List of friends on mellavo
	private long lastUpdate = 0; //last updated timestamp - used to update friends only once in a day.
	private long lastPsUpdate = 0; //last updated timestamp - used to update friends only once in a day.
	private int lastReqTo = 0; //Last index of playingfriends for which req was sent
	private int lastInviteTo = 0; //Last index of invitablefriends for which invite was sent
	private JSONObject sentAtMap = new JSONObject(); //A map containing the time of last request per user; helps in invites logic
	public static Controller friendsController = new Controller(Constants.SERVER_URL + "track/sync");
	
	private Friends() {
	}

	/**
	 * Creates and loads the instance on the first call only. Later calls return the same object
	 * without rereading the disk.
	 */
	public static Friends get() {
		if (Friends.friends == null) {
			Friends.friends = new Friends();
			// This must run after the assignment above, because a failed load saves through
			// Friends.friends.
			Friends.friends.load();
		}
		return Friends.friends;
	}
	
	//Initialize with application context
	public static void setContext(Context ctx) {
		context = ctx;
	}
	
	//Loads the data from disk - JSON string, if not found, saves the new file on disk
	private boolean load() {
		// A missing key or a parse failure lands in the catch. Fields read before the failing key
		// keep their loaded values and the rest keep their current values. The whole set is then
		// written back so the file exists on the next load.
		try {
			String contents = GameSpecific.loadFromLocalStorage("wotr_friends.json");
			JSONObject jsonData = new JSONObject(contents);
			this.playingFriends = jsonData.getJSONArray("playingFriends");
			this.invitableFriends = jsonData.getJSONArray("invitableFriends");
			this.lastUpdate = jsonData.getLong("lastUpdate");
			this.lastReqTo = jsonData.getInt("lastReqTo");
			this.lastInviteTo = jsonData.getInt("lastInviteTo");
			this.sentAtMap = jsonData.getJSONObject("sentAtMap");
			this.psFriends = jsonData.getJSONArray("psFriends");
			this.lastPsUpdate = jsonData.getLong("lastPsUpdate");
			return true;
		} catch (Exception ex) {
			Friends.friends.save(); //Create the file by saving empty data to it.
			Log.i("WordTrip", "Exception when reading friends data.");
			return false;
		}
	}

	//Saves the data to disk as serialized JSON string
	public boolean save() {
		// Serializes the fields of Friends.friends rather than this, rewriting the whole file. Any
		// failure is logged and returns false.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("playingFriends", Friends.friends.playingFriends);
			jsonData.put("invitableFriends", Friends.friends.invitableFriends);
			jsonData.put("psFriends", Friends.friends.psFriends);
			jsonData.put("lastUpdate", Friends.friends.lastUpdate);
			jsonData.put("lastPsUpdate", Friends.friends.lastPsUpdate);
			jsonData.put("lastReqTo", Friends.friends.lastReqTo);
			jsonData.put("lastInviteTo", Friends.friends.lastInviteTo);
			jsonData.put("sentAtMap", Friends.friends.sentAtMap);
			GameSpecific.saveToLocalStorage("wotr_friends.json", jsonData.toString());
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			return false;
		}
		return true;
	}

	//Triggers facebook call to get friends
	public static void attemptUpdate() {
		if (Friends.friends == null)
			try {
				Friends.friends = Friends.get();
			} catch(Exception ex) {
				Crashlytics.logException(ex);
				return;
			}
		Log.i("WordTrip", "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
		// 86400 seconds is one day, matching the once-a-day rule on lastUpdate. A lastUpdate of 0,
		// after a fresh start or reset, always passes.
		if ((Util.getCurrentTimestamp() - Friends.friends.lastUpdate) > 86400L)
			FacebookWrapper.getPlayingFriends();
		else
			Log.i("WordTrip", "DEBUG:: Unable to fetch friends right now " + Friends.friends.lastUpdate);
		// The PS check runs whether or not the Facebook fetch was due.
		attemptPsFriendsUpdate();
	}
	
	//Triggers ps call to get friends
	public static void attemptPsFriendsUpdate() {
		if (Friends.friends == null)
			try {
				Friends.friends = Friends.get();
			} catch(Exception ex) {
				Crashlytics.logException(ex);
				return;
			}
		Log.i("WordTrip", "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
		if ((Util.getCurrentTimestamp() - Friends.friends.lastPsUpdate) > 86400L)
			Friends.syncPsFriends();
		else
			Log.i("WordTrip", "DEBUG:: Unable to fetch friends right now ");
	}

	//Clears the friends data
	public static void reset() {
		// Clears memory only; nothing reaches the disk until save is called.
		Log.d("WordTrip", "DEBUG:: reset friends called");
		Friends.friends.invitableFriends = new JSONArray();
		Friends.friends.playingFriends = new JSONArray();
		Friends.friends.psFriends = new JSONArray();
		Friends.friends.lastUpdate = 0;
		Friends.friends.lastPsUpdate = 0;
		Friends.friends.lastReqTo = 0;
		Friends.friends.lastInviteTo = 0;
		Friends.friends.sentAtMap = new JSONObject();
	}

	//Stores playing friends data to disk and triggers invitable friends call
	public static void updatePlayingFriends(JSONObject result) {
		try {
			if (Friends.friends == null)
				try {
					Friends.friends = Friends.get();
				} catch(Exception ex) {
					Crashlytics.logException(ex);
					return;
				}
			// Reloads before overwriting one field, so the other values read from disk are what
			// save writes back.
			Friends.friends.load(); //Load latest data from disk
			Friends.friends.playingFriends = result.getJSONArray("data");
			Friends.friends.save();
			// lastUpdate is only stamped in updateInvitableFriends, so if this second fetch never
			// completes, the next attemptUpdate fetches again.
			FacebookWrapper.getInvitableFriends();
		} catch(Exception ex) {
			Crashlytics.logException(ex);
		}
	}
	
	//Stores invitable data to disk and marks friends as fetched
	public static void updateInvitableFriends(JSONObject result) {
		try {
			if (Friends.friends == null)
				Friends.friends = Friends.get();
			if (Friends.friends == null)
				return;
			Friends.friends.load(); //Load latest data from disk
			Friends.friends.invitableFriends = result.getJSONArray("data");
			Log.i("WordTrip", "Invitable friends:" + Friends.friends.invitableFriends.length());
			Friends.friends.lastUpdate = Util.getCurrentTimestamp();
			Friends.friends.save();
			Log.i("WordTrip", "DEBUG:: Friends fetched:" + Friends.friends.invitableFriends.length() + ";" + Friends.friends.playingFriends.length());
			Flags f = Flags.get();
			f.setFriendsFetched(true);
			f.save("friends");
			Track.setContext(context);
			Game.setContext(context);
		} catch(Exception ex) {
			Crashlytics.logException(ex);
		}
	}
	
	//Obtains Facebook profile pic url from facebook id
	public String getFbPicUrl(String fbid) {
		String urlStr = "https://graph.facebook.com/"+ fbid + "/picture?type=normal&width=200&height=200";
		return urlStr;
	}

	//Returns a random index to be picked from invitable friends list, or a negative code on failure
	public static int getRandomInvitableIndex() {
		// -2 means there is no instance and -3 an empty list. Otherwise the index comes from
		// Util.getRandomIntInRange(0, 10), and a value greater than the list length falls back to
		// 0.
		int retIndex = -1;
		if (Friends.friends == null)
			retIndex =  -2;
		else
		if (Friends.friends.invitableFriends.length() == 0)
			retIndex =  -3;
		else {
			retIndex = Util.getRandomIntInRange(0, 10);
			if (retIndex > Friends.friends.invitableFriends.length())
				retIndex = 0;
		}
		return retIndex;
	}

	//Returns a random set of invites from the invitable friends list
	public static int getRandomInvitable(Bitmap[] pics, String[] names, int count) {
		// names and pics must hold at least count entries. This returns the last index used, or
		// -1, -2 or -3 as above, -4 when a picture file is absent, and -1 on a JSON error.
		int index = Friends.getRandomInvitableIndex(); //has to be between 0 to size of invitableFriends
		if (index == -1 || index == -2 || index == -3)
			return index;
		int len = Friends.friends.invitableFriends.length();
		try {
			for (int i = 0; i < count; i++) {
				// Adds i to the previous index, not the start, then wraps at 10 and at the list
				// end. Starting at 3 with count 3 gives 3, 4, 6.
				index = (index + i) % 10;
				if (index >= len)
					index = 0;
				JSONObject friend = Friends.friends.invitableFriends.getJSONObject(index);
				names[i] = friend.getString("name");
				// Pictures are read from "<name>.jpg" in the files dir, the same names
				// downloadTopKInvitableFriends builds.
				pics[i] = BitmapFactory.decodeFile(Util.getFilesDirPath() + "/" + names[i] + ".jpg");
				if (pics[i] == null)
					return -4;
			}
		} catch(Exception ex) {
			Crashlytics.logException(ex);
			return -1;
		}
		return index;
	}
	
	//Checks whether ps friends can be synced from server
	public static void syncPsFriends() {
		Log.i("WordTrip", "Attempting to sync ps friends");
		try {
			User.get();
		} catch(Exception ex) {
			Crashlytics.logException(ex);
		}
		// The base map is read even when User.get failed above.
		HashMap<String, String> syncData = User.getBaseMap();
		//Check if all required info is present to fetch friends as this should be fired only once all info is available to post.
		if (syncData.get("fbAccessToken").equals("") || syncData.get("refId").equals("") || syncData.get("fbid").equals("")) { //Not yet ready to sync!
			Log.i("WordTrip", "Not yet ready to fetch ps friends");
			return;
		}
		friendsController.sendHttpRequest("track", "sync", syncData);
	}
	
	//Handles server response for various requests triggered earlier
	public static void respHandler(String key, JSONObject jsonResponse, boolean update) {
		// Only "sync" is handled, and only when update is true. "psfriends" holds a JSON string
		// that is parsed again before "Friends" is taken from it.
		if (key.equals("sync")) {
			if (update == false)
				return;
			try {
				String friendsStr = jsonResponse.getString("psfriends");
				JSONObject psfriends = new JSONObject(friendsStr);
				Friends.friends.psFriends = psfriends.getJSONArray("Friends");
				Friends.friends.lastPsUpdate = Util.getCurrentTimestamp();
				Friends.friends.save();
			} catch(Exception ex) {
				Crashlytics.logException(ex);
			}
		}
	}
	
	/**
	 * k must not exceed the list length, or getJSONObject throws JSONException to the caller.
	 */
	public static void downloadTopKInvitableFriends(int k) throws JSONException {
		Log.d("WordTrip", "starting download top k friends");
		String fileData = "";
		for (int i = 0; i < k; i++) {
		    JSONObject friend = Friends.friends.invitableFriends.getJSONObject(i);
		    // fileData accumulates "url,name.jpg;" entries, so the third call passes three
		    // entries.
		    fileData += friend.getJSONObject("picture").getJSONObject("data").getString("url") + ","
		    		+ friend.getString("name") + ".jpg;";
		    Util.downloadFile(friend.getString("name"), fileData, "", "", "");
		}
		Log.d("WordTrip", "downloading invitable friends " + fileData);	
	}
}
