/*
 * A process-wide singleton that mirrors user and app values in fields backed by a private
 * SharedPreferences file. The values are session token, user id, account, profile and tackle JSON,
 * list strings, flags, Wx values and URIs. Each setter changes its fields and then writes all
 * sixteen keys back with a blocking commit. Each getter first reloads every field from the file,
 * so reads always reflect what was last committed. Lists are stored as bracketed comma-separated
 * text and JSON objects as their string form. The constructor needs MMApplication's context, so
 * getInstance must not run before the Application's onCreate.
 */
package com.brimeza.compress;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MMSettings {

    private static MMSettings mInstance = null;
    private SharedPreferences mSharedPreferencesSettings;
    private String mStringSessionToken;
    private int mIntUserId;
    private String mStringUserAccount;
    private String mStringTeamPictureAddress;
    private String mStringUserProfile;
    private String mStringLinkedListStringChatPush;
    private Boolean mBooleanIsFirstRun;
    private Boolean mBooleanIsNewSchedule;
    private Boolean mBooleanIsNewContacts;
    private String mStringArrayListReadNews;
    private String mStringArrayListMyFish;
    private String mStringHomeImagePath;
    private String mStringJSONObjectUserTackle;

    private String mStringWxCode;

    private String mStringWx;
    private String mStringUri;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static MMSettings getInstance() {
        if (mInstance == null) {
            synchronized (MMSettings.class) {
                if (mInstance == null) {
                    mInstance = new MMSettings();
                }
            }
        }

        return mInstance;
    }

    private MMSettings() {
        // getAppContext returns null before MMApplication.onCreate, so calling this earlier throws
        // NullPointerException.
        mSharedPreferencesSettings = MMApplication.getAppContext().getSharedPreferences("RaysPhotoCompress", Context.MODE_PRIVATE);
        loadSettingsFromSharedPreferences();
    }

    private void loadSettingsFromSharedPreferences() {
        // Missing keys fall back to defaults: user id -1, profile "{}", chat push list "[]", first
        // run true and the other flags false. All remaining strings default to empty.
        mStringSessionToken = mSharedPreferencesSettings.getString("mStringSessionToken", "");
        mIntUserId = mSharedPreferencesSettings.getInt("mIntUserId", -1);
        mStringUserAccount = mSharedPreferencesSettings.getString("mStringUserAccount", "");
        mStringUserProfile = mSharedPreferencesSettings.getString("mStringUserProfile", "{}");
        mStringLinkedListStringChatPush = mSharedPreferencesSettings.getString("mStringLinkedListStringChatPush", "[]");
        mBooleanIsFirstRun = mSharedPreferencesSettings.getBoolean("mBooleanIsFirstRun", true);
        mBooleanIsNewSchedule = mSharedPreferencesSettings.getBoolean("mBooleanIsNewSchedule", false);
        mBooleanIsNewContacts = mSharedPreferencesSettings.getBoolean("mBooleanIsNewContacts", false);
        mStringArrayListReadNews = mSharedPreferencesSettings.getString("mStringArrayListReadNews", "");
        mStringArrayListMyFish = mSharedPreferencesSettings.getString("mStringArrayListMyFish", "");
        mStringHomeImagePath = mSharedPreferencesSettings.getString("mStringHomeImagePath", "");
        mStringJSONObjectUserTackle = mSharedPreferencesSettings.getString("mStringJSONObjectUserTackle", "");
        mStringTeamPictureAddress = mSharedPreferencesSettings.getString("mStringTeamPictureAddress", "");
        mStringWx = mSharedPreferencesSettings.getString("mStringWx", "");
        mStringWxCode = mSharedPreferencesSettings.getString("mStringWxCode", "");
        mStringUri = mSharedPreferencesSettings.getString("mStringUri", "");


    }

    /**
     * Every key is written on each save, so any setter also persists whatever the other fields
     * currently hold. This is safe only because the getters keep those fields reloaded from the
     * file.
     */
    private void saveSettingsToSharedPreferences() {
        SharedPreferences.Editor editor = mSharedPreferencesSettings.edit();
        editor.putString("mStringSessionToken", mStringSessionToken);
        editor.putInt("mIntUserId", mIntUserId);
        editor.putString("mStringUserAccount", mStringUserAccount);
        editor.putString("mStringUserProfile", mStringUserProfile);
        editor.putString("mStringLinkedListStringChatPush", mStringLinkedListStringChatPush);
        editor.putBoolean("mBooleanIsFirstRun", mBooleanIsFirstRun);
        editor.putBoolean("mBooleanIsNewSchedule", mBooleanIsNewSchedule);
        editor.putBoolean("mBooleanIsNewContacts", mBooleanIsNewContacts);
        editor.putString("mStringArrayListReadNews", mStringArrayListReadNews);
        editor.putString("mStringArrayListMyFish", mStringArrayListMyFish);
        editor.putString("mStringHomeImagePath", mStringHomeImagePath);
        editor.putString("mStringJSONObjectUserTackle", mStringJSONObjectUserTackle);
        editor.putString("mStringTeamPictureAddress", mStringTeamPictureAddress);
        editor.putString("mStringWx", mStringWx);
        editor.putString("mStringWxCode", mStringWxCode);
        editor.putString("mStringUri", mStringUri);

        // commit blocks until the file is written; its success result is ignored.
        editor.commit();
    }

    /**
     * Clears the file and resets the fields held in memory to their defaults, so a setter called
     * next writes no cleared value back.
     */
    public void clearSharedPreferences() {
        Logger.e("clear");

        mSharedPreferencesSettings.edit().clear().commit();
        loadSettingsFromSharedPreferences();
    }

    /**
     * Updates all three login values with a single file write instead of three.
     */
    public void setSessionToken_UserId_UserAccount(String SessionToken, int UserId, String UserAccount) {
        mStringSessionToken = SessionToken;
        mIntUserId = UserId;
        mStringUserAccount = UserAccount;
        saveSettingsToSharedPreferences();
    }

    public void setSessionToken(String SessionToken) {
        mStringSessionToken = SessionToken;
        saveSettingsToSharedPreferences();
    }

    public void setUserId(int UserId) {
        mIntUserId = UserId;
        saveSettingsToSharedPreferences();
    }

    public void setUserAccount(String UserAccount) {
        mStringUserAccount = UserAccount;
        saveSettingsToSharedPreferences();
    }

    public void setTeamPictureAddress(String teamPictureAddress) {
        mStringTeamPictureAddress = teamPictureAddress;
        saveSettingsToSharedPreferences();

    }


    public void setUserProfile(JSONObject UserProfile) {
        // The profile is kept as JSON text and parsed back by getUserProfile; a null argument
        // throws here.
        mStringUserProfile = UserProfile.toString();
        saveSettingsToSharedPreferences();
    }

    /**
     * Lists are stored in ArrayList.toString() form, such as "[3, 7]". Parsing strips brackets and
     * spaces, then splits on commas, so entries containing those characters do not round-trip. An
     * empty stored string splits to [""], so adding "7" first stores "[, 7]"; the getters drop
     * such empty entries.
     */
    public void setAddReadNewsId(String id) {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(mStringArrayListReadNews.replace("[", "").replace("]", "").replaceAll(" ", "").split(",")));
        arrayList.add(id);
        mStringArrayListReadNews = arrayList.toString();
        saveSettingsToSharedPreferences();
    }

    public void setAddMyFish(String fish) {
        // Uses the same list format as setAddReadNewsId. No duplicate check is made, so adding the
        // same fish twice stores it twice.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(mStringArrayListMyFish.replace("[", "").replace("]", "").replaceAll(" ", "").split(",")));
        arrayList.add(fish);
        mStringArrayListMyFish = arrayList.toString();
        saveSettingsToSharedPreferences();
    }

    public void setChatRoomNotificationPushList(LinkedList<String> linkedListStringChatPush) {
        // LinkedList.toString yields "[a, b]", the same bracketed form the getter strips and
        // splits.
        mStringLinkedListStringChatPush = linkedListStringChatPush.toString();
        saveSettingsToSharedPreferences();
    }

    /**
     * Only ever sets false. The default true comes back only after clearSharedPreferences.
     */
    public void setFirstRun() {
        mBooleanIsFirstRun = false;
        saveSettingsToSharedPreferences();
    }

    public void setNewSchedule(Boolean isNewSchedule) {
        // A null argument reaches putBoolean during the save and throws NullPointerException when
        // unboxed; setNewContacts behaves the same.
        mBooleanIsNewSchedule = isNewSchedule;
        saveSettingsToSharedPreferences();
    }

    public void setNewContacts(Boolean isNewContacts) {
        mBooleanIsNewContacts = isNewContacts;
        saveSettingsToSharedPreferences();
    }

    public void setHomeImagePath(Uri uri) {
        mStringHomeImagePath = uri.toString();
        saveSettingsToSharedPreferences();
    }

    public void setUserTackle(JSONObject user_tackle) {
        mStringJSONObjectUserTackle = user_tackle.toString();
        saveSettingsToSharedPreferences();

    }

    public void setWx(String wxCode, String wx) {
        mStringWxCode = wxCode;
        mStringWx = wx;
        saveSettingsToSharedPreferences();
    }

    public void setUri(Uri uri) {
        mStringUri = uri.toString();
        saveSettingsToSharedPreferences();
    }

    /**
     * Each getter reloads every field first, so a value committed elsewhere to the same file is
     * seen here too.
     */
    public String getSessionToken() {
        loadSettingsFromSharedPreferences();
        return mStringSessionToken;
    }

    public int getUserId() {
        loadSettingsFromSharedPreferences();
        return mIntUserId;
    }

    public String getUserAccount() {
        loadSettingsFromSharedPreferences();
        return mStringUserAccount;
    }

    public String getTeamPictureAddress(){
        loadSettingsFromSharedPreferences();

        return mStringTeamPictureAddress;
    }

    /**
     * The default "{}" parses to an empty object. Malformed text prints a stack trace and returns
     * the empty object created before the try.
     */
    public JSONObject getUserProfile() {
        loadSettingsFromSharedPreferences();
        JSONObject jsonObjectUserProfile = new JSONObject();

        try {
            jsonObjectUserProfile = new JSONObject(mStringUserProfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectUserProfile;
    }

    public LinkedList<String> getChatRoomNotificationPushList() {
        loadSettingsFromSharedPreferences();
        // Stored "[a, , b]" becomes "a,,b" once brackets and spaces are removed, then splits to
        // [a, "", b]. The default "[]" becomes "" and splits to [""].
        LinkedList<String> linkedListChatRoomNotificationPushList = new LinkedList<>(Arrays.asList(mStringLinkedListStringChatPush.replace("[", "").replace("]", "").replaceAll(" ", "").split(",")));
        // remove deletes one occurrence per call, so the loop repeats until no empty entry is
        // left; "[a, , b]" ends as [a, b] and "[]" as an empty list.
        while(linkedListChatRoomNotificationPushList.contains("")){
            linkedListChatRoomNotificationPushList.remove("");
        }
        return linkedListChatRoomNotificationPushList;
    }

    public Boolean isFirstRun() {
        loadSettingsFromSharedPreferences();
        return mBooleanIsFirstRun;
    }

    public Boolean isNewSchedule() {
        loadSettingsFromSharedPreferences();
        return mBooleanIsNewSchedule;
    }

    public Boolean isNewContacts() {
        loadSettingsFromSharedPreferences();
        return mBooleanIsNewContacts;
    }

    public ArrayList<String> getReadNewsList() {
        loadSettingsFromSharedPreferences();
        // An empty stored string splits to [""], which the loop below removes, giving an empty
        // list.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(mStringArrayListReadNews.replace("[", "").replace("]", "").replaceAll(" ", "").split(",")));
        while(arrayList.contains("")){
            arrayList.remove("");
        }
        return arrayList;
    }

    public ArrayList<String> getMyFishList() {
        loadSettingsFromSharedPreferences();
        // Same parsing as getReadNewsList, so entries that contained commas, spaces or brackets
        // come back altered.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(mStringArrayListMyFish.replace("[", "").replace("]", "").replaceAll(" ", "").split(",")));
        while(arrayList.contains("")){
            arrayList.remove("");
        }
        return arrayList;
    }

    public String getHomeImagePath() {
        loadSettingsFromSharedPreferences();
        return mStringHomeImagePath;
    }

    /**
     * An empty or malformed string yields an empty object.
     */
    public JSONObject getUserTackle() {
        loadSettingsFromSharedPreferences();
        JSONObject object;
        try {
            object = new JSONObject(mStringJSONObjectUserTackle);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Returns wx first and the code second, the reverse of setWx's parameter order.
     */
    public String[] getWx() {
        loadSettingsFromSharedPreferences();
        return new String[]{mStringWx, mStringWxCode};
    }

    public Uri getUri() {
        loadSettingsFromSharedPreferences();
        // An empty string means no URI was saved, so callers get null rather than an empty Uri.
        return mStringUri.equals("") ? null : Uri.parse(mStringUri);
    }


    /**
     * Leaves an empty string, which getMyFishList turns into an empty list and the next
     * setAddMyFish starts from.
     */
    public void wipeMyFish() {
        mStringArrayListMyFish="";
        saveSettingsToSharedPreferences();
    }

}
