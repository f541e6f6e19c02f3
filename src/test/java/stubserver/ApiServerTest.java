// Tests of the stand-in for the app's API server (stubs/server), posting through the app's own
// HttpPoster and reading the replies into the app's models as MusicApi does.
package stubserver;

import android.util.Pair;

import com.brimeria.model.BaserResponse;
import com.brimeria.model.LoginModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.MusicModel;
import com.brimeria.model.ProfileModel;
import com.brimeria.model.SearchModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.net.HttpPoster;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    private static final Type STRING_REPLY = new TypeToken<BaserResponse<String>>() {}.getType();
    private static final Type INT_REPLY = new TypeToken<BaserResponse<Integer>>() {}.getType();
    // MusicApi's mapper: skips final, transient and static fields
    private final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(16, 128, 8).create();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, new File("stubs/server/catalog.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String... fields) throws Exception {
        StringBuilder body = new StringBuilder("key=YOUR_SECRET_KEY");
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        Pair<String, Integer> reply = new HttpPoster().post(body.toString().getBytes("UTF-8"), server.getUrl(), 200);
        assertEquals(200, (int) reply.second);
        return reply.first;
    }

    private <T> T post(Class<T> type, String... fields) throws Exception {
        return gson.fromJson(post(fields), type);
    }

    private String register(String email) throws Exception {
        BaserResponse<String> reply = gson.fromJson(post("action", "register", "version", "2", "email", email,
                "password", "secret", "bDate", "1990-02-03", "token", "", "type", "0", "device", "1"), STRING_REPLY);
        assertEquals("0", reply.error);
        return reply.result;
    }

    @Test
    public void registerThenLoginThenProfile() throws Exception {
        String userId = register("ann@example.org");
        BaserResponse<String> again = gson.fromJson(post("action", "register", "version", "2",
                "email", "ann@example.org", "password", "other", "bDate", "", "token", "", "type", "0", "device", "1"), STRING_REPLY);
        assertEquals("error_duplicate_email", again.error);
        LoginModel wrong = post(LoginModel.class, "action", "login", "username", "ann@example.org", "password", "nope");
        assertEquals("error_username_password_incorrect", wrong.getError());
        BaserResponse<String> login = gson.fromJson(post("version", "2", "action", "login", "username", "ann@example.org", "password", "secret"), STRING_REPLY);
        assertEquals("0", login.error);
        assertEquals(userId, login.result);
        BaserResponse<Integer> update = gson.fromJson(post("version", "2", "action", "profile", "step", "update",
                "fName", "Ann", "lName", "null", "gender", "2", "bDate", "1991-04-05", "mobile", "09120000000", "userId", userId), INT_REPLY);
        assertEquals(1, (int) update.result);
        ProfileModel profile = post(ProfileModel.class, "action", "profile", "step", "list", "version", "2", "userId", userId);
        assertEquals("0", profile.getError());
        assertEquals("ann@example.org", profile.getResult().getEmail());
        assertEquals("Ann", profile.getResult().getfName());
        assertEquals(2, profile.getResult().getGender());
        assertEquals("1991-04-05", profile.getResult().getBirthDate());
    }

    @Test
    public void smsRegistrationChecksTheCodeTheServerMade() throws Exception {
        String mobile = "09121111111";
        assertEquals("1", post(StringResultModel.class, "action", "register", "version", "2", "device", "android", "step", "1", "mobile", mobile).getResult());
        String code = server.getSmsCode(mobile);
        StringResultModel bad = post(StringResultModel.class, "action", "register", "version", "2", "step", "2", "mobile", mobile, "code", "1");
        assertNotEquals("0", bad.getError());
        StringResultModel good = post(StringResultModel.class, "action", "register", "version", "2", "step", "2", "mobile", mobile, "code", code);
        assertEquals("0", good.getError());
        assertEquals(good.getResult(), server.getStore().findUser(mobile).id);
    }

    @Test
    public void userPlaylistIsCreatedFilledEmptiedAndDeleted() throws Exception {
        String userId = register("bo@example.org");
        StringResultModel folder = post(StringResultModel.class, "action", "playlist", "step", "addFolder", "version", "2", "userid", userId, "title", "Road trip");
        assertEquals("0", folder.getError());
        String[] add = {"action", "playlist", "step", "addMusic", "version", "2", "userid", userId, "folderId", folder.getResult(), "musicId", "104", "forceAdd", "0"};
        assertEquals("0", post(StringResultModel.class, add).getError());
        assertEquals("error_duplicate", post(StringResultModel.class, add).getError());
        add[add.length - 1] = "1";
        assertEquals("0", post(StringResultModel.class, add).getError());
        String[] list = {"action", "playlist", "step", "musicList", "version", "2", "userid", userId, "itemid", folder.getResult()};
        assertEquals(2, post(MusicList.class, list).getResult().size());
        assertEquals("0", post(StringResultModel.class, "action", "playlist", "step", "removeMusic", "version", "2",
                "userid", userId, "folderId", folder.getResult(), "itemId", "104").getError());
        assertEquals("104", post(MusicList.class, list).getResult().get(0).getItemId());
        assertEquals("0", post(StringResultModel.class, "action", "playlist", "step", "removeFolder", "version", "2",
                "userid", userId, "itemid", folder.getResult()).getError());
        assertEquals(Store.NO_DATA, post("action", "playlist", "step", "folderList", "version", "2", "userid", userId));
    }

    @Test
    public void searchPagesByStartAndEndAndAnswersNoData() throws Exception {
        SearchModel all = post(SearchModel.class, "action", "search", "type", "music", "userid", "", "id", "", "start", "0", "end", "50", "title", "");
        SearchModel second = post(SearchModel.class, "action", "search", "type", "music", "userid", "", "id", "", "start", "3", "end", "3", "title", "");
        assertEquals(3, second.getResult().size());
        assertEquals(all.getResult().get(3).getItemId(), second.getResult().get(0).getItemId());
        // the search box type: two albums and one track have "light" in their title
        assertEquals(3, post(SearchModel.class, "action", "search", "type", "search", "userid", "", "id", "", "start", "0", "end", "50", "title", "light").getResult().size());
        // nothing found: the app's search reads an empty result as "no results"
        JsonObject none = gson.fromJson(post("action", "search", "type", "search", "userid", "", "id", "", "start", "0", "end", "50", "title", "zzz"), JsonObject.class);
        assertEquals("", none.get("result").getAsString());
        assertEquals(Store.NO_DATA, post("action", "search", "type", "genre", "userid", "", "id", "99", "title", "None"));
    }

    @Test
    public void likeTogglesPerUserAndCounts() throws Exception {
        String ann = register("ann@example.org");
        String bo = register("bo@example.org");
        MusicModel first = post(MusicModel.class, "action", "player", "step", "like", "version", "2", "userid", ann, "id", "101");
        assertEquals("1", first.getResult().getUserlikestatus());
        assertEquals("2", post(MusicModel.class, "action", "player", "step", "like", "version", "2", "userid", bo, "id", "101").getResult().getLike());
        MusicModel undo = post(MusicModel.class, "action", "player", "step", "like", "version", "2", "userid", ann, "id", "101");
        assertEquals("0", undo.getResult().getUserlikestatus());
        assertEquals("1", undo.getResult().getLike());
    }
}
