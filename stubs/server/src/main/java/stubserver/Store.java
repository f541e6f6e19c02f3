// Stand-in for the app's API server: its state (the seed catalogue from the data file, plus the
// accounts, SMS codes, likes, plays, history, user playlists and uploads made while it runs) and
// the answer to each action/step the app posts, shaped as the app's models parse them.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {

    /** The exact reply the app turns into an empty list (MusicApi.emptyListFallback). */
    public static final String NO_DATA = "{\"error\":\"error_nodata\",\"result\":0}";

    public static class User {
        public String id, email, mobile, password, fName, lName, birthDate, image, token;
        public int gender;
    }

    public static class Folder {
        public String id, owner, title;
        public final List<String> tracks = new ArrayList<String>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject catalog;
    private final String base;
    private final Map<String, JsonObject> genres, singers, albums, tracks, categories, playlists;

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private final Map<String, Integer> plays = new HashMap<String, Integer>();
    private final Map<String, Integer> shares = new HashMap<String, Integer>();
    private final Map<String, List<String[]>> history = new HashMap<String, List<String[]>>();
    private final List<String> resetRequests = new ArrayList<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextUserId = 1;
    private int nextFolderId = 1001;

    Store(JsonObject catalog, String base) {
        this.catalog = catalog;
        this.base = base;
        genres = index("genres");
        singers = index("singers");
        albums = index("albums");
        tracks = index("tracks");
        categories = index("categories");
        playlists = index("playlists");
    }

    private Map<String, JsonObject> index(String name) {
        Map<String, JsonObject> map = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : catalog.getAsJsonArray(name)) {
            map.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        return map;
    }

    // ---- read access for tests ----

    /** The loaded data file; settings, showcase and pages are read from it on each request. */
    public JsonObject getCatalog() {
        return catalog;
    }

    public synchronized String getSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<User>(users.values());
    }

    public synchronized User findUser(String emailOrMobile) {
        for (User u : users.values()) {
            if (emailOrMobile.equalsIgnoreCase(u.email) || emailOrMobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Folder> getFolders(String userId) {
        List<Folder> list = new ArrayList<Folder>();
        for (Folder f : folders.values()) {
            if (f.owner.equals(userId)) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized int getLikeCount(String trackId) {
        return likesOf(trackId).size();
    }

    public synchronized int getPlayCount(String trackId) {
        return count(plays, trackId);
    }

    public synchronized List<String> getResetRequests() {
        return new ArrayList<String>(resetRequests);
    }

    // ---- served files ----

    synchronized boolean hasTrack(String id) {
        return tracks.containsKey(id);
    }

    synchronized byte[] getUpload(String name) {
        return uploads.get(name);
    }

    /** A page of the catalogue, or the share page of a track or album, or null. */
    synchronized String pageHtml(String name) {
        JsonObject pages = catalog.getAsJsonObject("pages");
        if (pages != null && pages.has(name)) {
            return pages.get(name).getAsString();
        }
        JsonObject e = name.startsWith("music-") ? tracks.get(name.substring(6))
                : name.startsWith("album-") ? albums.get(name.substring(6)) : null;
        return e == null ? null : "<h1>" + str(e, "title") + "</h1><p>" + singerTitle(e) + "</p>";
    }

    // ---- requests ----

    public synchronized String handle(Map<String, String> p, String fileName, byte[] file) {
        String action = val(p, "action");
        String step = val(p, "step");
        String userId = p.containsKey("userid") ? p.get("userid") : p.get("userId");
        User user = userId == null ? null : users.get(userId);
        System.out.println("[api] " + action + (step.isEmpty() ? "" : "/" + step) + " user=" + userId);
        switch (action) {
            case "setting":
                return settings(val(p, "appVersion"));
            case "evrato":
                return evrato(user);
            case "genre":
                return listOrNoData(page(itemsOf(genres, "genre", "genre", null, null), p));
            case "login":
                return login(p);
            case "register":
                return register(p, step);
            case "forgotPassword":
                return forgotPassword(val(p, "email"));
            case "profile":
                return profile(p, step, user, fileName, file);
            case "album":
                return album(val(p, "id"), user);
            case "singer":
                return singer(val(p, "id"));
            case "music":
                JsonObject t = tracks.get(val(p, "id"));
                return t == null ? intReply(1, null) : intReply(0, trackDetail(t, user, true));
            case "player":
                return player(p, step, user);
            case "playlist":
                return playlist(p, step, user, userId);
            case "search":
                return search(p);
            case "musichistory":
                return listOrNoData(page(history(userId), p));
        }
        return reply("error_invalid_action", "");
    }

    private String settings(String appVersion) {
        JsonObject s = catalog.getAsJsonObject("settings").deepCopy();
        JsonObject update = s.getAsJsonObject("appUpdate");
        s.remove("appUpdate");
        // the update is offered only to an older app
        if (update != null && number(str(update, "version")) > number(appVersion)) {
            update.addProperty("fileURL", base + "page/update");
            s.add("appUpdate", update);
        }
        return reply("0", s);
    }

    private String evrato(User user) {
        JsonArray sections = new JsonArray();
        int index = 0;
        for (JsonElement e : catalog.getAsJsonArray("evrato")) {
            JsonObject src = e.getAsJsonObject();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonElement ref : src.getAsJsonArray("items")) {
                items.add(evratoItem(ref.getAsJsonObject()));
            }
            sections.add(section(index++, src.get("type").getAsInt(), str(src, "title"), items));
        }
        List<JsonObject> mine = user == null ? new ArrayList<JsonObject>() : folderItems(user.id);
        JsonObject mySection = catalog.getAsJsonObject("userPlaylistsSection");
        if (!mine.isEmpty() && mySection != null) {
            sections.add(section(index, mySection.get("type").getAsInt(), str(mySection, "title"), mine));
        }
        return intReply(0, sections);
    }

    private JsonObject evratoItem(JsonObject ref) {
        String action = str(ref, "action");
        String id = str(ref, "id");
        JsonObject item;
        if (action.equals("music")) {
            item = item(tracks.get(id), "track", action);
        } else if (action.equals("album")) {
            item = item(albums.get(id), "album", action);
        } else if (action.equals("singer")) {
            item = item(singers.get(id), "singer", action);
        } else if (action.equals("playlist") || action.equals("admin_play_list_item")) {
            item = item(playlists.get(id), "playlist", action);
        } else if (action.equals("playlistFolder") || action.equals("admin_category_item")) {
            item = item(categories.get(id), "category", action);
        } else if (action.equals("genre")) {
            item = item(genres.get(id), "genre", action);
        } else {
            // url and page targets: no item id, so the app opens the url or the page
            String name = action.equals("url") ? str(ref, "page") : action;
            item = new JsonObject();
            item.addProperty("id", "-1");
            item.addProperty("title", str(ref, "title"));
            item.addProperty("image", image("page", name));
            item.addProperty("action", action);
            if (action.equals("url")) {
                item.addProperty("url", base + "page/" + name);
            }
        }
        return item;
    }

    private JsonObject section(int index, int type, String title, List<JsonObject> items) {
        JsonObject s = new JsonObject();
        s.addProperty("id", String.valueOf(index));
        s.addProperty("type", type);
        s.addProperty("title", title);
        s.add("items", gson.toJsonTree(items));
        return s;
    }

    // ---- accounts ----

    private String login(Map<String, String> p) {
        String username = val(p, "username").trim();
        String password = val(p, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return reply("error_fill_complete", "");
        }
        User u = findUser(username);
        if (u == null || u.password == null || !u.password.equals(password)) {
            return reply("error_username_password_incorrect", "");
        }
        return reply("0", u.id);
    }

    private String register(Map<String, String> p, String step) {
        String mobile = val(p, "mobile");
        if (step.equals("1") || step.equals("4")) {
            if (!mobile.matches("\\d{11}")) {
                return reply("error_invalid_mobile", "0");
            }
            // step 4 resends the pending code; step 1 (or no pending code) makes a new one
            String code = smsCodes.get(mobile);
            if (step.equals("1") || code == null) {
                code = String.valueOf(10000 + random.nextInt(90000));
                smsCodes.put(mobile, code);
            }
            System.out.println("[api] SMS code for " + mobile + ": " + code);
            return reply("0", "1");
        }
        if (step.equals("2")) {
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(val(p, "code").trim())) {
                return reply("error_invalid_code", "0");
            }
            smsCodes.remove(mobile);
            User u = findUser(mobile);
            if (u == null) {
                u = newUser();
                u.mobile = mobile;
            }
            return reply("0", u.id);
        }
        String email = val(p, "email").trim();
        String password = val(p, "password");
        if (email.isEmpty() || password.length() < 4) {
            return reply("error_fill_complete", "");
        }
        if (!validEmail(email)) {
            return reply("error_invalid_email", "");
        }
        if (findUser(email) != null) {
            return reply("error_duplicate_email", "");
        }
        User u = newUser();
        u.email = email;
        u.password = password;
        u.birthDate = val(p, "bDate");
        u.token = val(p, "token");
        return reply("0", u.id);
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        users.put(u.id, u);
        return u;
    }

    private String forgotPassword(String email) {
        if (!validEmail(email) || findUser(email) == null) {
            return reply("error_invalid_email", "");
        }
        resetRequests.add(email);
        System.out.println("[api] password reset requested for " + email);
        return reply("0", "");
    }

    private String profile(Map<String, String> p, String step, User user, String fileName, byte[] file) {
        if (step.equals("list")) {
            if (user == null) {
                return reply("error_user_notfound", new JsonObject());
            }
            JsonObject r = new JsonObject();
            // a user without a picture gets "", as the login screens store it unchecked
            r.addProperty("userImage", user.image == null ? "" : user.image);
            r.addProperty("email", user.email);
            r.addProperty("fName", user.fName);
            r.addProperty("lName", user.lName);
            r.addProperty("gender", user.gender);
            r.addProperty("birthDate", user.birthDate);
            r.addProperty("mobile", user.mobile);
            return reply("0", r);
        }
        if (step.equals("image")) {
            if (user == null) {
                return reply("error_user_notfound", "");
            }
            if (file == null || file.length == 0) {
                return reply("error_fill_complete", "");
            }
            String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            String name = "user-" + user.id + "-" + (uploads.size() + 1) + ext;
            uploads.put(name, file);
            user.image = base + "upload/" + name;
            return reply("0", user.image);
        }
        if (step.equals("update")) {
            if (p.containsKey("password")) {
                if (user == null) {
                    return reply("error_user_notfound", "");
                }
                // the app shows "wrong password" for this code too: the current password does not match
                if (user.password != null && !user.password.equals(val(p, "oldPassword"))) {
                    return reply("error_fill_complete", "");
                }
                String password = p.get("password");
                if (password.length() < 4) {
                    return reply("error_fill_complete", "");
                }
                // the app shows "wrong password" for this code: the new password is the old one
                if (password.equals(user.password)) {
                    return reply("error_email_duplicate", "");
                }
                user.password = password;
                return reply("0", "1");
            }
            if (p.containsKey("fName")) {
                if (user == null) {
                    return reply("error_user_notfound", 0);
                }
                String mobile = given(p, "mobile");
                if (mobile != null && !mobile.isEmpty() && findUser(mobile) != null && findUser(mobile) != user) {
                    return reply("error_duplicate_mobile", 0);
                }
                if (given(p, "fName") != null) user.fName = given(p, "fName");
                if (given(p, "lName") != null) user.lName = given(p, "lName");
                if (given(p, "bDate") != null) user.birthDate = given(p, "bDate");
                if (mobile != null) user.mobile = mobile;
                if (given(p, "gender") != null && given(p, "gender").matches("\\d+")) {
                    user.gender = Integer.parseInt(given(p, "gender"));
                }
                return reply("0", 1);
            }
            return reply("error_fill_complete", "");
        }
        return reply("error_invalid_action", "");
    }

    // ---- catalogue pages ----

    private String album(String id, User user) {
        JsonObject a = albums.get(id);
        if (a == null) {
            return intReply(1, null);
        }
        JsonObject r = item(a, "album", "album");
        JsonObject singer = singers.get(str(a, "singer"));
        r.addProperty("singer_title", singerTitle(a));
        r.addProperty("singer_image", image("singer", str(a, "singer")));
        r.addProperty("share", base + "page/album-" + id);
        JsonArray music = new JsonArray();
        for (JsonObject t : tracksWhere("album", id)) {
            JsonObject m = trackDetail(t, user, false);
            m.addProperty("singerTitle", singerTitle(t));
            m.addProperty("isPodcast", str(m, "ispodcast"));
            m.remove("ispodcast");
            music.add(m);
        }
        r.add("music", music);
        JsonArray related = new JsonArray();
        List<JsonObject> more = new ArrayList<JsonObject>();
        for (JsonObject other : albums.values()) {
            if (str(other, "singer").equals(str(a, "singer")) && !other.equals(a)) {
                more.add(item(other, "album", "album"));
            }
        }
        addSection(related, 5, "More by " + singerTitle(a), more);
        List<JsonObject> sameGenre = new ArrayList<JsonObject>();
        for (JsonObject t : tracksWhere("genre", str(a, "genre"))) {
            if (!str(t, "album").equals(id)) {
                sameGenre.add(item(t, "track", "music"));
            }
        }
        addSection(related, 6, "More " + str(genres.get(str(a, "genre")), "title"), sameGenre);
        if (singer != null) {
            addSection(related, 1, singerTitle(a), Collections.singletonList(item(singer, "singer", "singer")));
        }
        r.add("evrato", related);
        return intReply(0, r);
    }

    private void addSection(JsonArray sections, int type, String title, List<JsonObject> items) {
        if (!items.isEmpty()) {
            sections.add(section(sections.size(), type, title, items));
        }
    }

    private String singer(String id) {
        if (!singers.containsKey(id)) {
            return intReply(1, null);
        }
        List<JsonObject> albumItems = new ArrayList<JsonObject>();
        for (JsonObject a : albums.values()) {
            if (str(a, "singer").equals(id)) {
                albumItems.add(item(a, "album", "album"));
            }
        }
        List<JsonObject> musicItems = new ArrayList<JsonObject>();
        for (JsonObject t : tracksWhere("singer", id)) {
            musicItems.add(item(t, "track", "music"));
        }
        JsonObject r = new JsonObject();
        r.add("album", gson.toJsonTree(albumItems));
        r.add("music", gson.toJsonTree(musicItems));
        return intReply(0, r);
    }

    /** The MusicModel result (or, with album-level names added by the caller, an album track). */
    private JsonObject trackDetail(JsonObject t, User user, boolean withRelated) {
        String id = str(t, "id");
        JsonObject r = item(t, "track", "music");
        r.addProperty("singer_title", singerTitle(t));
        r.addProperty("singer_image", image("singer", str(t, "singer")));
        r.addProperty("play", String.valueOf(count(plays, id)));
        r.addProperty("like", String.valueOf(likesOf(id).size()));
        r.addProperty("dlike", "0");
        r.addProperty("userlikestatus", user != null && likesOf(id).contains(user.id) ? "1" : "0");
        r.addProperty("userdlikestatus", "0");
        r.addProperty("ispodcast", flag(t, "podcast", false) ? "1" : "0");
        r.addProperty("lyric", str(t, "lyric"));
        r.addProperty("main_file", base + "audio/" + id + ".wav");
        r.addProperty("download", flag(t, "download", true) ? "0" : "1");
        r.addProperty("share", base + "page/music-" + id);
        if (withRelated) {
            JsonArray related = new JsonArray();
            List<JsonObject> bySinger = new ArrayList<JsonObject>();
            for (JsonObject other : tracksWhere("singer", str(t, "singer"))) {
                if (!other.equals(t)) {
                    bySinger.add(item(other, "track", "music"));
                }
            }
            addSection(related, 7, "More by " + singerTitle(t), bySinger);
            List<JsonObject> singerAlbums = new ArrayList<JsonObject>();
            for (JsonObject a : albums.values()) {
                if (str(a, "singer").equals(str(t, "singer"))) {
                    singerAlbums.add(item(a, "album", "album"));
                }
            }
            addSection(related, 3, "Albums", singerAlbums);
            List<JsonObject> inPlaylists = new ArrayList<JsonObject>();
            for (JsonObject pl : playlists.values()) {
                if (pl.getAsJsonArray("tracks").contains(t.get("id"))) {
                    inPlaylists.add(item(pl, "playlist", "playlist"));
                }
            }
            addSection(related, 1, "In playlists", inPlaylists);
            r.add("evrato", related);
        }
        return r;
    }

    // ---- player ----

    private String player(Map<String, String> p, String step, User user) {
        String id = val(p, "id");
        JsonObject t = tracks.get(id);
        if (step.equals("like")) {
            if (t == null || user == null) {
                return intReply(1, null);
            }
            Set<String> set = likesOf(id);
            if (!set.remove(user.id)) {
                set.add(user.id);
            }
            return intReply(0, trackDetail(t, user, false));
        }
        if (t == null) {
            return reply(step.equals("share") || step.equals("play") ? "error_nodata" : "0", "0");
        }
        if (step.equals("share")) {
            shares.put(id, count(shares, id) + 1);
            return reply("0", base + "page/music-" + id);
        }
        if (step.equals("play")) {
            plays.put(id, count(plays, id) + 1);
            if (user != null) {
                List<String[]> h = history.get(user.id);
                if (h == null) {
                    h = new ArrayList<String[]>();
                    history.put(user.id, h);
                }
                h.add(new String[]{id, String.valueOf(System.currentTimeMillis())});
            }
            return reply("0", String.valueOf(count(plays, id)));
        }
        // next, back, random: the neighbour in the list the track was opened from; "0" is none
        List<String> list = sourceList(val(p, "from"), val(p, "itemid"), t, user);
        int at = list.indexOf(id);
        String answer = "0";
        if (step.equals("next")) {
            answer = at < 0 ? (list.isEmpty() ? "0" : list.get(0)) : at + 1 < list.size() ? list.get(at + 1) : "0";
        } else if (step.equals("back")) {
            answer = at < 0 ? (list.isEmpty() ? "0" : list.get(list.size() - 1)) : at > 0 ? list.get(at - 1) : "0";
        } else if (step.equals("random")) {
            List<String> others = new ArrayList<String>(list);
            others.remove(id);
            answer = others.isEmpty() ? "0" : others.get(random.nextInt(others.size()));
        }
        return reply("0", answer);
    }

    private List<String> sourceList(String from, String itemId, JsonObject t, User user) {
        List<String> ids = new ArrayList<String>();
        if (from.equals("album") || from.equals("genre") || from.equals("singer")) {
            for (JsonObject o : tracksWhere(from, itemId)) {
                ids.add(str(o, "id"));
            }
        } else if (from.equals("playlist") && folders.containsKey(itemId)) {
            ids.addAll(folders.get(itemId).tracks);
        } else if (from.equals("playlist") && playlists.containsKey(itemId)) {
            for (JsonElement e : playlists.get(itemId).getAsJsonArray("tracks")) {
                ids.add(e.getAsString());
            }
        } else if (from.equals("evrato") && itemId.matches("\\d+")) {
            JsonArray sections = gson.fromJson(evrato(user), JsonObject.class).getAsJsonArray("result");
            if (Integer.parseInt(itemId) < sections.size()) {
                for (JsonElement e : sections.get(Integer.parseInt(itemId)).getAsJsonObject().getAsJsonArray("items")) {
                    if (str(e.getAsJsonObject(), "action").equals("music")) {
                        ids.add(str(e.getAsJsonObject(), "id"));
                    }
                }
            }
        }
        if (ids.isEmpty()) {
            // any other source: the catalogue's tracks of the same kind (music or podcast)
            for (JsonObject o : tracks.values()) {
                if (flag(o, "podcast", false) == flag(t, "podcast", false)) {
                    ids.add(str(o, "id"));
                }
            }
        }
        return ids;
    }

    // ---- playlists ----

    private String playlist(Map<String, String> p, String step, User user, String userId) {
        String itemId = val(p, "itemid");
        if (step.equals("playlistCategory")) {
            return listOrNoData(itemsOf(categories, "category", "admin_category_item", null, null));
        }
        if (step.equals("systemfolderList")) {
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject pl : playlists.values()) {
                if (str(pl, "category").equals(val(p, "category"))) {
                    items.add(item(pl, "playlist", "admin_play_list_item"));
                }
            }
            return listOrNoData(items);
        }
        if (step.equals("musicList") || step.equals("systemMusicList")) {
            List<String> ids = new ArrayList<String>();
            if (step.equals("musicList") && folders.containsKey(itemId)) {
                ids.addAll(folders.get(itemId).tracks);
            } else if (playlists.containsKey(itemId)) {
                for (JsonElement e : playlists.get(itemId).getAsJsonArray("tracks")) {
                    ids.add(e.getAsString());
                }
            }
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (String id : ids) {
                JsonObject item = item(tracks.get(id), "track", "music");
                item.addProperty("from", "playlist");
                item.addProperty("fromId", itemId);
                items.add(item);
            }
            return listOrNoData(items);
        }
        if (step.equals("playListImage")) {
            if (playlists.containsKey(itemId)) {
                return reply("0", image("playlist-page", itemId));
            }
            return folders.containsKey(itemId) ? reply("0", folderImage(folders.get(itemId))) : reply("error_nodata", "");
        }
        if (step.equals("folderList")) {
            return listOrNoData(user == null ? new ArrayList<JsonObject>() : folderItems(user.id));
        }
        if (user == null) {
            return reply("error_user_notfound", "");
        }
        if (step.equals("addFolder")) {
            String title = given(p, "title");
            if (title == null || title.isEmpty()) {
                return reply("error_fill_complete", "");
            }
            Folder f = new Folder();
            do {
                f.id = String.valueOf(nextFolderId++);
            } while (playlists.containsKey(f.id));
            f.owner = user.id;
            f.title = title;
            folders.put(f.id, f);
            return reply("0", f.id);
        }
        Folder f = folders.get(step.equals("removeFolder") ? itemId : val(p, "folderId"));
        if (f == null || !f.owner.equals(userId)) {
            return reply("error_nodata", "");
        }
        if (step.equals("removeFolder")) {
            folders.remove(f.id);
            return reply("0", "");
        }
        if (step.equals("addMusic")) {
            String musicId = val(p, "musicId");
            if (!tracks.containsKey(musicId)) {
                return reply("error_nodata", "");
            }
            if (f.tracks.contains(musicId) && !val(p, "forceAdd").equals("1")) {
                return reply("error_duplicate", "");
            }
            f.tracks.add(musicId);
            return reply("0", String.valueOf(f.tracks.size()));
        }
        if (step.equals("removeMusic")) {
            return f.tracks.remove(val(p, "itemId")) ? reply("0", String.valueOf(f.tracks.size())) : reply("error_nodata", "");
        }
        return reply("error_invalid_action", "");
    }

    private List<JsonObject> folderItems(String userId) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Folder f : folders.values()) {
            if (f.owner.equals(userId)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", f.id);
                item.addProperty("title", f.title);
                item.addProperty("image", folderImage(f));
                item.addProperty("action", "user_play_list_item");
                items.add(item);
            }
        }
        return items;
    }

    private String folderImage(Folder f) {
        return f.tracks.isEmpty() ? image("folder", f.id) : str(item(tracks.get(f.tracks.get(0)), "track", "music"), "image");
    }

    // ---- search and history ----

    private String search(Map<String, String> p) {
        String type = val(p, "type");
        String query = given(p, "title") == null ? "" : given(p, "title").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (type.equals("music") || type.equals("podcast")) {
            for (JsonObject t : tracks.values()) {
                if (flag(t, "podcast", false) == type.equals("podcast") && matches(t, query)) {
                    found.add(fromSource(item(t, "track", "music"), type, ""));
                }
            }
        } else if (type.equals("album")) {
            found.addAll(itemsOf(albums, "album", "album", query, null));
        } else if (type.equals("genreList")) {
            found.addAll(itemsOf(genres, "genre", "genre", query, null));
        } else if (type.equals("genre")) {
            // the genre is chosen by id (or by its title); the title is not a filter here
            JsonObject genre = genres.get(val(p, "id"));
            for (JsonObject g : genres.values()) {
                if (genre == null && str(g, "title").equalsIgnoreCase(query)) {
                    genre = g;
                }
            }
            if (genre != null) {
                String gid = str(genre, "id");
                for (JsonObject a : albums.values()) {
                    if (str(a, "genre").equals(gid)) {
                        found.add(item(a, "album", "album"));
                    }
                }
                for (JsonObject t : tracksWhere("genre", gid)) {
                    found.add(fromSource(item(t, "track", "music"), "genre", gid));
                }
            }
        } else if (type.equals("search")) {
            // the search box: every kind of catalogue item whose title (or singer) matches
            found.addAll(itemsOf(singers, "singer", "singer", query, null));
            found.addAll(itemsOf(albums, "album", "album", query, null));
            found.addAll(itemsOf(tracks, "track", "music", query, "search"));
            found.addAll(itemsOf(playlists, "playlist", "playlist", query, null));
            found.addAll(itemsOf(genres, "genre", "genre", query, null));
        }
        if (!p.containsKey("start")) {
            // the genre page asks without paging and reads a list
            return listOrNoData(found);
        }
        List<JsonObject> page = page(found, p);
        if (page.isEmpty() && number(val(p, "start")) == 0) {
            // the app's search reads an empty result as "nothing found"
            return reply("error_nodata", "");
        }
        return reply("0", gson.toJsonTree(page));
    }

    private List<JsonObject> history(String userId) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        List<String[]> h = history.get(userId);
        Set<String> seen = new HashSet<String>();
        for (int i = h == null ? -1 : h.size() - 1; i >= 0; i--) {
            if (seen.add(h.get(i)[0])) {
                JsonObject item = item(tracks.get(h.get(i)[0]), "track", "music");
                item.addProperty("serverTime", h.get(i)[1]);
                items.add(item);
            }
        }
        return items;
    }

    // ---- building replies ----

    /** One list row (ItemResultModel / EvratoResultItem shape) for a catalogue entry. */
    private JsonObject item(JsonObject e, String kind, String action) {
        String id = str(e, "id");
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", str(e, "title"));
        if (kind.equals("track") || kind.equals("album")) {
            item.addProperty("singer", singerTitle(e));
            item.addProperty("singer_image", image("singer", str(e, "singer")));
        }
        if (kind.equals("track")) {
            item.addProperty("image", e.has("album") ? image("album", str(e, "album")) : image("track", id));
        } else {
            item.addProperty("image", image(kind, id));
        }
        if (kind.equals("playlist")) {
            item.addProperty("image2", image("playlist-page", id));
        }
        item.addProperty("action", action);
        return item;
    }

    private List<JsonObject> itemsOf(Map<String, JsonObject> map, String kind, String action, String query, String from) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject e : map.values()) {
            if (query == null || matches(e, query)) {
                items.add(from == null ? item(e, kind, action) : fromSource(item(e, kind, action), from, ""));
            }
        }
        return items;
    }

    private static JsonObject fromSource(JsonObject item, String from, String fromId) {
        item.addProperty("from", from);
        item.addProperty("fromId", fromId);
        return item;
    }

    private boolean matches(JsonObject e, String query) {
        return str(e, "title").toLowerCase().contains(query) || singerTitle(e).toLowerCase().contains(query);
    }

    private List<JsonObject> tracksWhere(String field, String value) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : tracks.values()) {
            if (str(t, field).equals(value)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Rows start .. start+end-1: the app sends "end" as the page size (50). */
    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
        int start = Math.max(0, number(val(p, "start")));
        int size = p.containsKey("end") ? number(val(p, "end")) : 50;
        return new ArrayList<JsonObject>(all.subList(Math.min(start, all.size()), Math.min(start + Math.max(size, 0), all.size())));
    }

    private String listOrNoData(List<JsonObject> items) {
        return items.isEmpty() ? NO_DATA : reply("0", gson.toJsonTree(items));
    }

    private String reply(String error, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.add("result", gson.toJsonTree(result));
        return gson.toJson(o);
    }

    // for the models whose error is an int (album, music, singer, evrato)
    private String intReply(int error, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        if (result != null) {
            o.add("result", gson.toJsonTree(result));
        }
        return gson.toJson(o);
    }

    private String image(String kind, String id) {
        return base + "image/" + kind + "-" + id + ".png";
    }

    private String singerTitle(JsonObject e) {
        JsonObject singer = singers.get(str(e, "singer"));
        return singer == null ? "" : str(singer, "title");
    }

    private Set<String> likesOf(String trackId) {
        Set<String> set = likes.get(trackId);
        if (set == null) {
            set = new HashSet<String>();
            likes.put(trackId, set);
        }
        return set;
    }

    private static int count(Map<String, Integer> map, String id) {
        return map.containsKey(id) ? map.get(id) : 0;
    }

    private static String str(JsonObject e, String name) {
        return e != null && e.has(name) && !e.get(name).isJsonNull() ? e.get(name).getAsString() : "";
    }

    private static boolean flag(JsonObject e, String name, boolean otherwise) {
        return e.has(name) ? e.get(name).getAsBoolean() : otherwise;
    }

    private static String val(Map<String, String> p, String name) {
        return p.containsKey(name) ? p.get(name) : "";
    }

    // a field the app filled: the app sends a missing value as the text "null"
    private static String given(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || v.equals("null") ? null : v;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
