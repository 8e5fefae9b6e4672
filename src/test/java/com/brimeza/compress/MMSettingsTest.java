/*
 * Tests for the MMSettings singleton, which keeps login, profile, list, flag and path values in
 * the private preferences file "RaysPhotoCompress". setUp clears the singleton's static field so
 * that each test gets a new instance bound to that test's application, then opens the same file
 * directly. Each test writes through setters and reads through getters, and checks that every
 * getter falls back to its default when its key is absent: "" for text, -1 for the user id, an
 * empty JSONObject, an empty list and a null Uri. Some tests also plant raw values in the file to
 * show that getters reread it rather than keep a copy.
 */
package com.brimeza.compress;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MMSettingsTest {

    private MMSettings settings;
    /**
     * Opened under the same name and mode as the settings class, so direct reads and writes hit
     * the keys that the singleton uses.
     */
    private SharedPreferences file;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test: drop it so that it reads this test's application.
        Field instance = MMSettings.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is private and static, so it needs setAccessible, and the receiver passed to
        // set is null.
        instance.set(null, null);
        settings = MMSettings.getInstance();
        file = RuntimeEnvironment.getApplication().getSharedPreferences("RaysPhotoCompress", Context.MODE_PRIVATE);
    }

    /** Job 3. */
    @Test
    public void loginSessionReadsBack() {
        assertEquals("", settings.getSessionToken());
        assertEquals(-1, settings.getUserId());
        assertEquals("", settings.getUserAccount());

        settings.setSessionToken_UserId_UserAccount("token", 42, "account");
        assertEquals("token", settings.getSessionToken());
        assertEquals(42, settings.getUserId());
        assertEquals("account", settings.getUserAccount());

        settings.setSessionToken("token2");
        settings.setUserId(43);
        settings.setUserAccount("account2");
        // The key names are checked directly; getInt's fallback of 0 differs from the class's -1
        // default, so reading 43 proves the value was written.
        assertEquals("token2", file.getString("mStringSessionToken", null));
        assertEquals(43, file.getInt("mIntUserId", 0));
        assertEquals("account2", file.getString("mStringUserAccount", null));
        assertEquals("token2", settings.getSessionToken());
    }

    /** Job 4. */
    @Test
    public void userProfileReadsBackAndMalformedTextGivesAnEmptyObject() throws Exception {
        // With no stored profile the getter gives an empty JSONObject, hence length 0.
        assertEquals(0, settings.getUserProfile().length());
        settings.setUserProfile(new JSONObject("{\"name\":\"Ray\",\"age\":7}"));
        assertEquals("Ray", settings.getUserProfile().getString("name"));
        assertEquals(7, settings.getUserProfile().getInt("age"));

        // commit writes synchronously, so the next getter reads the malformed text; the parse
        // failure yields an empty object rather than an exception.
        file.edit().putString("mStringUserProfile", "{not json").commit();
        assertEquals(0, settings.getUserProfile().length());
    }

    /** Job 5. */
    @Test
    public void readNewsIdsReadBackInOrder() {
        // List equality ignores the list's class, so an empty Arrays.asList matches any empty list
        // the getter returns.
        assertEquals(Arrays.asList(), settings.getReadNewsList());
        settings.setAddReadNewsId("7");
        settings.setAddReadNewsId("9");
        // The IDs come back in the order they were appended.
        assertEquals(Arrays.asList("7", "9"), settings.getReadNewsList());
    }

    /** Job 6. */
    @Test
    public void myFishReadBackInOrderAndWipe() {
        settings.setAddMyFish("carp");
        settings.setAddMyFish("pike");
        assertEquals(Arrays.asList("carp", "pike"), settings.getMyFishList());
        settings.wipeMyFish();
        assertEquals(Arrays.asList(), settings.getMyFishList());
    }

    /** Job 7. */
    @Test
    public void chatRoomPushListReadsBack() {
        // Compared against a LinkedList of the same type as the setter's argument, though any List
        // with equal elements would match.
        assertEquals(new LinkedList<String>(), settings.getChatRoomNotificationPushList());
        settings.setChatRoomNotificationPushList(new LinkedList<>(Arrays.asList("room1", "room2")));
        assertEquals(Arrays.asList("room1", "room2"), settings.getChatRoomNotificationPushList());
    }

    /** Job 8. */
    @Test
    public void flagsStartAtTheirDefaultsUntilSet() {
        assertTrue(settings.isFirstRun());
        assertFalse(settings.isNewSchedule());
        assertFalse(settings.isNewContacts());
        settings.setFirstRun();
        settings.setNewSchedule(true);
        settings.setNewContacts(true);
        assertFalse(settings.isFirstRun());
        assertTrue(settings.isNewSchedule());
        assertTrue(settings.isNewContacts());
    }

    /** Jobs 9, 10 and 13. */
    @Test
    public void pathsAndUriReadBack() {
        // Unlike the text values, the Uri defaults to null when unset.
        assertNull(settings.getUri());
        settings.setHomeImagePath(Uri.parse("content://media/home.jpg"));
        settings.setUri(Uri.parse("file:///sdcard/photo.jpg"));
        settings.setTeamPictureAddress("http://example.invalid/team.png");
        // The home image path is set from a Uri but read back as that Uri's string form.
        assertEquals("content://media/home.jpg", settings.getHomeImagePath());
        assertEquals(Uri.parse("file:///sdcard/photo.jpg"), settings.getUri());
        assertEquals("http://example.invalid/team.png", settings.getTeamPictureAddress());
    }

    /** Job 11: the getter rereads the file, as every getter does. */
    @Test
    public void userTackleReadsBack() throws Exception {
        assertEquals(0, settings.getUserTackle().length());
        settings.setUserTackle(new JSONObject("{\"rod\":\"carbon\"}"));
        assertEquals("carbon", settings.getUserTackle().getString("rod"));

        // Writing the key behind the singleton's back changes what the getter returns, so the
        // getter rereads the file on each call.
        file.edit().putString("mStringJSONObjectUserTackle", "{\"rod\":\"bamboo\"}").commit();
        assertEquals("bamboo", settings.getUserTackle().getString("rod"));
    }

    /** Job 12. */
    @Test
    public void wxPairReadsBackWxFirst() {
        settings.setWx("code", "wx");
        // setWx takes the code first, but getWx returns the wx value first.
        assertArrayEquals(new String[]{"wx", "code"}, settings.getWx());
    }

    /** Job 14. */
    @Test
    public void clearResetsEveryValueAndNoSetterWritesOneBack() throws Exception {
        settings.setSessionToken_UserId_UserAccount("token", 42, "account");
        settings.setUserProfile(new JSONObject("{\"name\":\"Ray\"}"));
        settings.setUserTackle(new JSONObject("{\"rod\":\"carbon\"}"));
        settings.setAddReadNewsId("7");
        settings.setAddMyFish("carp");
        settings.setChatRoomNotificationPushList(new LinkedList<>(Arrays.asList("room1")));
        settings.setNewSchedule(true);
        settings.setNewContacts(true);
        settings.setHomeImagePath(Uri.parse("content://media/home.jpg"));
        settings.setUri(Uri.parse("file:///sdcard/photo.jpg"));
        settings.setWx("code", "wx");
        settings.setTeamPictureAddress("team.png");

        // setFirstRun is called right after the clear, so the assertions below also show that it
        // writes back none of the cleared values.
        settings.clearSharedPreferences();
        settings.setFirstRun();

        // The raw file holds "" rather than lacking the key, because getString's fallback here is
        // null, so the clear stores empty values instead of removing keys.
        assertEquals("", file.getString("mStringSessionToken", null));
        assertEquals("", settings.getSessionToken());
        assertEquals(-1, settings.getUserId());
        assertEquals("", settings.getUserAccount());
        assertEquals(0, settings.getUserProfile().length());
        assertEquals(0, settings.getUserTackle().length());
        assertEquals(Arrays.asList(), settings.getReadNewsList());
        assertEquals(Arrays.asList(), settings.getMyFishList());
        assertEquals(new LinkedList<String>(), settings.getChatRoomNotificationPushList());
        assertFalse(settings.isNewSchedule());
        assertFalse(settings.isNewContacts());
        assertEquals("", settings.getHomeImagePath());
        assertNull(settings.getUri());
        // After the clear, both halves of the pair read back as empty strings.
        assertArrayEquals(new String[]{"", ""}, settings.getWx());
        assertEquals("", settings.getTeamPictureAddress());
    }
}
