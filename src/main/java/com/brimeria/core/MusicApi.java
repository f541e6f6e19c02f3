/*
 * Wraps one form-encoded HTTP POST endpoint for a music app: each public method turns its
 * arguments into an ordered map of fields, URL-encodes them into a UTF-8 body and posts it through
 * the network client that ServiceLocator returns, to the single URL from ServerConfig. Every body
 * starts with the key from ServerConfig and an "action" field, and most also carry "step",
 * "version" and the user id from the current player session. The JSON reply is mapped by Gson into
 * a model class and returned in a Pair whose second value is a status: 200 when a non-empty body
 * came back with HTTP 200 and parsed, 102 when an IOException was thrown, and -1 for any other
 * outcome. The list methods add a fallback that turns the server's no-data reply into an empty
 * list, and the album and playlist methods copy parent ids or details onto each returned item
 * before returning.
 */
package com.brimeria.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.brimeria.model.AlbumModel;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.BaserResponse;
import com.brimeria.model.ItemResultModel;
import com.brimeria.model.LoginModel;
import com.brimeria.model.MusicList;
import com.brimeria.model.MusicModel;
import com.brimeria.model.ProfileModel;
import com.brimeria.model.RegistrationStepOneModel;
import com.brimeria.model.RegistrationStepTwoModel;
import com.brimeria.model.SearchModel;
import com.brimeria.model.SettingsModel;
import com.brimeria.model.SingerResultModel;
import com.brimeria.model.StringResultModel;
import com.brimeria.model.UploadImageModel;
import com.brimeria.model.EvratoModel;
import com.brimeria.util.HttpMultipartUpload;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields, so instances carry no state between calls; each method builds its own Gson,
 * field map and body, and reads the shared ServerConfig and ServiceLocator afresh on every call.
 * Callers must check the second value of the returned Pair before using the first, because the
 * model is null on every path that does not return 200, and a 200 can still carry a null model in
 * search.
 */
public class MusicApi {

    /**
     * Returns a new Gson on every call rather than a shared one. Gson skips transient and static
     * fields by default, but calling excludeFieldsWithModifiers replaces that default set, which
     * is why both are listed again here. Adding FINAL means any model field declared final is
     * neither filled from JSON nor written out.
     */
    private Gson createJsonMapper() {
        GsonBuilder b = new GsonBuilder();
        b.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return b.create();
    }

    /**
     * Shared body for player steps whose reply is parsed as a MusicModel; likeMusic is its only
     * caller here, passing "like". The fields go out as key, action=player, step, version=2,
     * userid, id in that order. The sibling playerStep parses into StringResultModel instead, so
     * the two are not interchangeable.
     */
    private Pair<MusicModel, Integer> requestPlayerAction(String musicId, String step) {
        Gson objectMapper = createJsonMapper();
        // Built once up front and returned for an empty body, a non-200 status, and any non-IO
        // exception that the second catch swallows before reaching the final return.
        Pair<MusicModel, Integer> errorResult = new Pair<MusicModel, Integer>(null, -1);
        try {
            // LinkedHashMap keeps insertion order, so the body lists fields exactly in the order
            // of the put calls below; a plain HashMap would scramble them.
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "player");
            fields.put("step", step);
            fields.put("version", "2");
            // The user id is read from the session at call time, so a call made before login sends
            // whatever the session holds then; if it is null, String.valueOf in the loop sends the
            // text "null".
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("id", musicId);
            StringBuilder body = new StringBuilder();
            // Joins the fields as name=value pairs separated by '&', adding the separator only
            // once the builder is non-empty so no leading '&' appears. URLEncoder turns a space
            // into '+' and '&' into %26, so an id of "a b&c" goes out as id=a+b%26c and cannot
            // split into an extra field.
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                // UnsupportedEncodingException is a subclass of IOException, so a failure to
                // encode here would also come back with status 102 rather than -1.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // The body is converted to bytes as UTF-8, matching the charset given to URLEncoder;
            // after encoding it holds only ASCII, so the byte count equals the character count.
            byte[] bytes = body.toString().getBytes("UTF-8");
            // The returned Pair holds the response body first and the HTTP status second; both are
            // checked below before any parsing.
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            // TextUtils.isEmpty is true for both null and a zero-length string, so either yields
            // -1. The Integer status is unboxed and compared numerically with 200, so a 404 or 500
            // with a body still returns -1.
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // Gson maps only the JSON keys that match non-excluded fields of MusicModel;
                // unknown keys are ignored and missing ones stay at their defaults. Malformed JSON
                // throws an unchecked exception that lands in the second catch.
                MusicModel r = objectMapper.fromJson(content, MusicModel.class);
                return new Pair<MusicModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            // Network or encoding failures map to 102, letting callers tell a transport problem
            // apart from a server or parse problem, which map to -1.
            return new Pair<MusicModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        // Reached only when the generic catch swallowed an exception, such as a
        // JsonSyntaxException from a malformed body; the result is the same -1 as for an empty
        // reply.
        return errorResult;
    }

    /**
     * Only a zero-length string counts as empty; a string of spaces is not empty here. A null
     * argument throws NullPointerException, which in updateProfile ends in the generic catch and a
     * -1 result, so callers should pass "" rather than null.
     */
    private boolean isEmptyText(String text) {
        return text.isEmpty();
    }

    /**
     * Requests one page of genres. The start field is the caller's index and end is always the
     * constant 50, so fetchGenres(100) sends start=100&end=50 and fetchGenres(0) sends
     * start=0&end=50. Only the start index changes between pages; any page arithmetic belongs to
     * the caller.
     */
    public Pair<MusicList, Integer> fetchGenres(int startIndex) {
        Gson objectMapper = createJsonMapper();
        // Declared outside the try so the generic catch can hand the raw response to
        // emptyListFallback; it stays null if an exception is thrown before the post returns.
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "genre");
            fields.put("step", "list");
            fields.put("start", startIndex);
            fields.put("end", 50);
            StringBuilder body = new StringBuilder();

            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // A reply such as the server's no-data object does not fit MusicList and makes
                // Gson throw, which routes control to emptyListFallback below rather than to a -1
                // return here.
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            // Unlike the single-object methods, list methods do not drop a parse failure:
            // emptyListFallback inspects the raw body and may still return 200 with an empty list.
            return emptyListFallback(result);
        }
    }

    /**
     * Plain login posting key, action=login, username and password with no version field, and
     * parsing the reply as LoginModel. loginWithResponse is the version-2 variant that returns a
     * generic BaserResponse instead.
     */
    public Pair<LoginModel, Integer> login(String username, String password) {
        Gson objectMapper = createJsonMapper();
        Pair<LoginModel, Integer> errorResult = new Pair<LoginModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "login");
            fields.put("username", username);
            // The password is URL-encoded like every other value, so characters such as '&', '='
            // or '+' reach the server intact.
            fields.put("password", password);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                LoginModel r = objectMapper.fromJson(content, LoginModel.class);
                return new Pair<LoginModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<LoginModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Version-2 login: the same fields as login plus version, placed second in the body, with the
     * reply read as BaserResponse<String>. It also writes the raw reply and the parsed result
     * field to the debug log.
     */
    public Pair<BaserResponse<String>, Integer> loginWithResponse(String username, String password) {
        Gson objectMapper = createJsonMapper();
        Pair<BaserResponse<String>, Integer> errorResult = new Pair<BaserResponse<String>, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            // The integer 2 becomes "2" through String.valueOf in the encoding loop, so on the
            // wire it matches the string "2" that other methods put.
            fields.put("version", 2);
            fields.put("action", "login");
            fields.put("username", username);
            fields.put("password", password);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // The anonymous TypeToken subclass keeps the generic argument String at runtime,
                // so Gson can type the result field; passing BaserResponse.class alone would leave
                // the type argument unknown to Gson.
                Type t = new TypeToken<BaserResponse<String>>() {
                }.getType();
                // Logs the whole response body under the tag "LOG" at debug level before parsing,
                // so a parse failure can be matched against the text that caused it.
                Log.d("LOG", content);
                BaserResponse<String> r = objectMapper.fromJson(content, t);
                // Reads the parsed result field directly; if the body parses to null, this
                // dereference throws and the generic catch logs the message and returns -1.
                Log.d("LOG", String.valueOf(r.result));
                return new Pair<BaserResponse<String>, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<BaserResponse<String>, Integer>(null, 102);
        } catch (Exception e) {
            // String.valueOf guards against a null exception message, which Log.d would not
            // accept; after logging, control falls through to return -1.
            Log.d("LOG", String.valueOf(e.getMessage()));
        }
        return errorResult;
    }

    /**
     * Fetches the showcase ("evrato") list. Here device is the text "android", while getSettings
     * sends "1" and register sends the int 1.
     */
    public Pair<EvratoModel, Integer> getEvrato() {
        Gson objectMapper = createJsonMapper();
        Pair<EvratoModel, Integer> errorResult = new Pair<EvratoModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            // Sends action=evrato with step=list and the session user id, and has no version
            // field, unlike most calls here.
            fields.put("action", "evrato");
            fields.put("step", "list");
            fields.put("device", "android");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // The whole reply maps to EvratoModel; as with the other single-object calls, a
                // reply that fails to parse ends as -1 rather than being inspected for a no-data
                // answer.
                EvratoModel r = objectMapper.fromJson(content, EvratoModel.class);
                return new Pair<EvratoModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<EvratoModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Fetches one album by id and, before returning, copies the album-level item id, singer title
     * and image onto every track through applyAlbumInfo, so each track can be shown without its
     * parent album.
     */
    public Pair<AlbumModel, Integer> getAlbum(String id) {
        Gson objectMapper = createJsonMapper();
        Pair<AlbumModel, Integer> errorResult = new Pair<AlbumModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "album");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            // Sent as id, while the playlist calls use itemid or itemId for their ids; keys go out
            // exactly as spelled, so a change of case changes the request.
            fields.put("id", id);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                AlbumModel r = objectMapper.fromJson(content, AlbumModel.class);
                // Runs only on the success path and mutates r in place; if the reply has no result
                // or no music list, the loop throws and the generic catch returns -1 even though
                // the HTTP call succeeded.
                applyAlbumInfo(r);
                return new Pair<AlbumModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<AlbumModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Fetches app settings for the given app version. The user id goes out under the key userId
     * with a capital I, unlike the userid used by the player and playlist calls.
     */
    public Pair<BaserResponse<SettingsModel>, Integer> getSettings(String app_version) {
        Gson objectMapper = createJsonMapper();
        Pair<BaserResponse<SettingsModel>, Integer> errorResult = new Pair<BaserResponse<SettingsModel>, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "setting");
            // The device value is the text "1" here; the getEvrato comment above compares the
            // device values used by the different calls.
            fields.put("device", "1");
            fields.put("version", "2");
            // appVersion is passed through unchanged; a null argument is sent as the text "null"
            // by the encoding loop.
            fields.put("appVersion", app_version);
            fields.put("userId", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // The TypeToken fixes the generic argument to SettingsModel so Gson builds a
                // SettingsModel for the result field instead of a generic map.
                Type t = new TypeToken<BaserResponse<SettingsModel>>() {
                }.getType();
                BaserResponse<SettingsModel> r = objectMapper.fromJson(content, t);
                return new Pair<BaserResponse<SettingsModel>, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<BaserResponse<SettingsModel>, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Same fields and order as requestPlayerAction with step=share, but the reply is parsed as
     * StringResultModel instead of MusicModel.
     */
    public Pair<StringResultModel, Integer> shareMusic(String id) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "player");
            fields.put("step", "share");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("id", id);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Fetches a singer by id with action and step both set to singer; no user id or version is
     * sent, so the reply does not depend on the session.
     */
    public Pair<SingerResultModel, Integer> getSinger(String id) {
        Gson objectMapper = createJsonMapper();
        Pair<SingerResultModel, Integer> errorResult = new Pair<SingerResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "singer");
            fields.put("step", "singer");
            fields.put("id", id);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // The reply maps to SingerResultModel; a reply that does not fit it ends as -1.
                SingerResultModel r = objectMapper.fromJson(content, SingerResultModel.class);
                return new Pair<SingerResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<SingerResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Lists the tracks of a playlist and stamps the playlist id onto each returned item through
     * assignPlaylistId before returning it.
     */
    public Pair<MusicList, Integer> getPlaylistMusics(String itemId) {
        Gson objectMapper = createJsonMapper();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "playlist");
            fields.put("step", "musicList");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            // itemId is sent unchanged even when empty or null, unlike playerStep, which leaves
            // out an empty item id.
            fields.put("itemid", itemId);
            StringBuilder body = new StringBuilder();

            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                // Mutates the parsed list in place, so every item carries the itemId this call was
                // made with, whatever the server put there.
                assignPlaylistId(r, itemId);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            // A no-data reply ends here as an empty list with status 200; assignPlaylistId never
            // runs for it, which costs nothing since that list has no items.
            return emptyListFallback(result);
        }
    }

    /**
     * Thin wrapper: the step is fixed to like and the reply parsed as MusicModel; no from or
     * itemid fields are sent.
     */
    public Pair<MusicModel, Integer> likeMusic(String id) {
        return requestPlayerAction(id, "like");
    }

    /**
     * Register step 4 for a mobile number: the same fields as registerStepOne except that no
     * device field is sent and the step is "4". Its reply uses the same RegistrationStepOneModel
     * type.
     */
    public Pair<RegistrationStepOneModel, Integer> registerStepFour(String mobile) {
        Gson objectMapper = createJsonMapper();
        Pair<RegistrationStepOneModel, Integer> errorResult = new Pair<RegistrationStepOneModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "register");
            fields.put("version", "2");
            fields.put("step", "4");
            fields.put("mobile", mobile);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                RegistrationStepOneModel r = objectMapper.fromJson(content, RegistrationStepOneModel.class);
                return new Pair<RegistrationStepOneModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<RegistrationStepOneModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Register step 1: sends the mobile number with device=android and step=1, and parses the
     * reply as RegistrationStepOneModel.
     */
    public Pair<RegistrationStepOneModel, Integer> registerStepOne(String mobile) {
        Gson objectMapper = createJsonMapper();
        Pair<RegistrationStepOneModel, Integer> errorResult = new Pair<RegistrationStepOneModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "register");
            fields.put("version", "2");
            fields.put("device", "android");
            fields.put("step", "1");
            // The mobile number is URL-encoded, so a leading '+' goes out as %2B rather than being
            // read back as a space by the server.
            fields.put("mobile", mobile);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                RegistrationStepOneModel r = objectMapper.fromJson(content, RegistrationStepOneModel.class);
                return new Pair<RegistrationStepOneModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<RegistrationStepOneModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Removes a playlist folder by item id for the session user; success is read from the
     * StringResultModel reply, not from the HTTP status alone.
     */
    public Pair<StringResultModel, Integer> removePlaylistFolder(String itemId) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "playlist");
            fields.put("step", "removeFolder");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("itemid", itemId);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Reports a play of the track id with step=play; it sends no from or itemid fields, unlike
     * playNext, playBack and playRandom.
     */
    public Pair<StringResultModel, Integer> playMusic(String id) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "player");
            fields.put("step", "play");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("id", id);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Asks for a playlist image with step=playListImage; the step value is sent exactly as
     * spelled, mixed case included.
     */
    public Pair<StringResultModel, Integer> getPlaylistImage(String itemId) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "playlist");
            fields.put("step", "playListImage");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("itemid", itemId);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    public Pair<ProfileModel, Integer> getProfile() {
        Gson objectMapper = createJsonMapper();
        Pair<ProfileModel, Integer> errorResult = new Pair<ProfileModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "profile");
            fields.put("step", "list");
            fields.put("version", 2);
            fields.put("userId", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // The reply maps to ProfileModel; an empty or non-200 reply returns -1 with a null
                // model.
                ProfileModel r = objectMapper.fromJson(content, ProfileModel.class);
                return new Pair<ProfileModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<ProfileModel, Integer>(null, 102);
        } catch (Exception e) {

        }
        return errorResult;
    }

    /**
     * Searches inside one genre by title with type=genre. Unlike search, it sends no paging fields
     * and no version, and its reply is parsed as a MusicList, so a no-data reply comes back as an
     * empty list through the fallback.
     */
    public Pair<MusicList, Integer> searchGenre(String id, String title) {
        Gson objectMapper = createJsonMapper();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "search");
            fields.put("type", "genre");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("id", id);
            // The title is encoded like every other value, so a query containing spaces or '&'
            // arrives as one field.
            fields.put("title", title);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            return emptyListFallback(result);
        }
    }

    /**
     * Register step 2: sends the mobile number together with the code, with step=2, and parses the
     * reply as RegistrationStepTwoModel.
     */
    public Pair<RegistrationStepTwoModel, Integer> registerStepTwo(String mobile, String code) {
        Gson objectMapper = createJsonMapper();
        Pair<RegistrationStepTwoModel, Integer> errorResult = new Pair<RegistrationStepTwoModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "register");
            fields.put("version", "2");
            fields.put("step", "2");
            fields.put("mobile", mobile);
            fields.put("code", code);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                RegistrationStepTwoModel r = objectMapper.fromJson(content, RegistrationStepTwoModel.class);
                return new Pair<RegistrationStepTwoModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<RegistrationStepTwoModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Lists tracks of a system playlist with step=systemMusicList and, like getPlaylistMusics,
     * stamps the given itemId onto every returned item before returning.
     */
    public Pair<MusicList, Integer> getSystemMusicList(String itemId) {
        Gson objectMapper = createJsonMapper();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "playlist");
            fields.put("step", "systemMusicList");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("itemid", itemId);
            StringBuilder body = new StringBuilder();

            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                // Runs only after a successful parse; a parse failure skips it and goes to the
                // fallback.
                assignPlaylistId(r, itemId);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            return emptyListFallback(result);
        }
    }

    /**
     * Asks the server to start a password reset for the email; the outcome is in the returned
     * BaserResponse<String>, not in the status code alone.
     */
    public Pair<BaserResponse<String>, Integer> forgotPassword(String email) {
        Gson objectMapper = createJsonMapper();
        Pair<BaserResponse<String>, Integer> errorResult = new Pair<BaserResponse<String>, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", 2);
            fields.put("action", "forgotPassword");
            fields.put("email", email);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                Type t = new TypeToken<BaserResponse<String>>() {
                }.getType();
                BaserResponse<String> r = objectMapper.fromJson(content, t);
                return new Pair<BaserResponse<String>, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<BaserResponse<String>, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Removes one track from a folder. The keys folderId and itemId are camel case here while the
     * listing calls use itemid, and folderId goes out before itemId because of the put order.
     */
    public Pair<StringResultModel, Integer> removeMusicFromFolder(String itemId, String folderId) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "playlist");
            fields.put("step", "removeMusic");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("folderId", folderId);
            fields.put("itemId", itemId);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Updates the profile password. The password field is sent only when it is non-empty; the
     * current password is always sent, for the server to check.
     */
    public Pair<BaserResponse<String>, Integer> updateProfile(String oldPassword, String password) {
        // The password decides whether the password field is sent at all, so the body can carry
        // only the old password and the user id; oldPassword is put after password, so field order
        // depends on that branch.
        Gson objectMapper = createJsonMapper();
        Pair<BaserResponse<String>, Integer> errorResult = new Pair<BaserResponse<String>, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", 2);
            fields.put("action", "profile");
            fields.put("step", "update");
            // isEmptyText throws for a null password, which the generic catch turns into -1;
            // callers that leave the password unchanged should pass "".
            if (!isEmptyText(password))
                fields.put("password", password);
            fields.put("oldPassword", oldPassword);
            fields.put("userId", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                Type t = new TypeToken<BaserResponse<String>>() {
                }.getType();
                // The reply is read as BaserResponse<String>, while updateProfileDetails uses the
                // same action and step but reads BaserResponse<Integer>.
                BaserResponse<String> r = objectMapper.fromJson(content, t);
                return new Pair<BaserResponse<String>, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<BaserResponse<String>, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Searches by type and title, one page at a time, with start set to startIndex and end fixed
     * at 50. The reply is first read with org.json to check its result field and only then mapped
     * by Gson, so a no-match reply is reported separately from a failure.
     */
    public Pair<SearchModel, Integer> search(String id, String query, String type, int startIndex) {
        Gson objectMapper = createJsonMapper();
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "search");
            fields.put("type", type);
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("id", id);
            // For example search("5", "rock", "music", 50) sends type=music, id=5, start=50,
            // end=50 and title=rock, in the order of the put calls.
            fields.put("start", startIndex);
            fields.put("end", 50);
            fields.put("title", query);

            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }

            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;

            // Parsed before the emptiness and status checks, so an empty or non-JSON body throws
            // JSONException here and the generic catch returns -1 rather than 102.
            JSONObject jsonObject = new JSONObject(content);
            // getString throws when the result key is missing, which also ends in the generic
            // catch and -1.
            String resultMessage = jsonObject.getString("result");
            // an empty "result" means nothing was found
            if (resultMessage.isEmpty()) {
                // Callers must treat a null model with status 200 as "no matches" and not as an
                // error; the HTTP status is not checked on this path.
                return new Pair<>(null, 200);
            }
            // Reached only when result is non-empty; the same content and status checks as the
            // other calls then decide between a parsed SearchModel and -1.
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                SearchModel r = objectMapper.fromJson(content, SearchModel.class);
                return new Pair<SearchModel, Integer>(r, 200);
            } else {
                return new Pair<SearchModel, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<SearchModel, Integer>(null, 102);
        } catch (Exception e) {
            return new Pair<SearchModel, Integer>(null, -1);
        }
    }

    /**
     * Delegates with the step fixed to random; from and itemId are sent only when non-empty, as
     * playerStep decides.
     */
    public Pair<StringResultModel, Integer> playRandom(String id, String from, String itemId) {
        return playerStep(id, "random", from, itemId);
    }

    /**
     * Lists system folders for a category with step=systemfolderList, spelled with a lower-case f,
     * unlike systemMusicList; the reply is a MusicList with the usual no-data fallback.
     */
    public Pair<MusicList, Integer> getSystemFolderList(String category) {
        Gson objectMapper = createJsonMapper();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "playlist");
            fields.put("step", "systemfolderList");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("category", category);
            StringBuilder body = new StringBuilder();

            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            return emptyListFallback(result);
        }
    }

    /**
     * Delegates with the step fixed to back; see playerStep for which optional fields are sent.
     */
    public Pair<StringResultModel, Integer> playBack(String id, String from, String itemId) {
        return playerStep(id, "back", from, itemId);
    }

    /**
     * Lists the session user's own folders with step=folderList; no paging or category fields are
     * sent.
     */
    public Pair<MusicList, Integer> getFolderList() {
        Gson objectMapper = createJsonMapper();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "playlist");
            fields.put("step", "folderList");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            // As with the other list calls, an unparsable reply is checked against the server's
            // no-data answer before falling back to -1.
            return emptyListFallback(result);
        }
    }

    /**
     * Delegates with the step fixed to next; see playerStep for which optional fields are sent.
     */
    public Pair<StringResultModel, Integer> playNext(String id, String from, String itemId) {
        return playerStep(id, "next", from, itemId);
    }

    /**
     * Shared body for the next, back and random player steps, parsing the reply as
     * StringResultModel. The optional from and itemid fields are added only when non-null and
     * non-empty, and the user id and track id always come last.
     */
    private Pair<StringResultModel, Integer> playerStep(String id, String step, String from, String itemId) {
        Gson objectMapper = createJsonMapper();
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "player");
            fields.put("step", step);
            fields.put("version", "2");


            // Checking for null first stops equals from being called on null; an empty string is
            // treated the same as null and leaves the field out.
            if (from != null && !from.equals("")) {
                fields.put("from", from);
            }

            // With playNext("7", "", "3") the body runs key, action=player, step=next, version=2,
            // itemid=3, userid, id=7, with no from field.
            if (itemId != null && !itemId.equals("")) {
                fields.put("itemid", itemId);
            }

            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("id", id);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                // The reply maps to StringResultModel; every failing path of this method returns
                // -1 except an IOException, which returns 102.
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return new Pair<StringResultModel, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return new Pair<StringResultModel, Integer>(null, -1);
    }

    /**
     * Copies the album-level item id, singer title and image onto every track of the album reply
     * so each track holds its parent's details. It requires getResult() and its music list to be
     * non-null; otherwise it throws, and getAlbum's generic catch turns that into -1.
     */
    private void applyAlbumInfo(AlbumModel album) {

        // getResult() is called again for each field on each track; the values come from the same
        // album result each time, so every track ends up with identical album fields.
        for (AlbumMusicModel music : album.getResult().getMusic()) {
            music.setAlbumID(album.getResult().getItemId());
            music.setSingerTitle(album.getResult().getSinger_title());
            music.setImage(album.getResult().getImage());
        }
    }


    /**
     * Fetches full details for one track. Unlike playerStep, it always sends from and itemid, so a
     * null argument goes out as the text "null" and an empty one as an empty value.
     */
    public Pair<MusicModel, Integer> getMusicDetail(String id, String from, String itemId) {

        Gson objectMapper = createJsonMapper();
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "music");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            // String.valueOf in the encoding loop turns a null from or itemId into "null" rather
            // than leaving the field out.
            fields.put("from", from);
            fields.put("itemid", itemId);
            fields.put("id", id);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicModel r = objectMapper.fromJson(content, MusicModel.class);
                return new Pair<MusicModel, Integer>(r, 200);
            } else {
                return new Pair<MusicModel, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return new Pair<MusicModel, Integer>(null, -1);

    }

    /**
     * Fetches one page of the session user's listening history, with start set to startIndex and
     * end fixed at 50, in the same scheme as fetchGenres; getMusicHistory(50) sends
     * start=50&end=50.
     */
    public Pair<MusicList, Integer> getMusicHistory(int startIndex) {
        Gson objectMapper = createJsonMapper();
        Pair<String, Integer> result = null;
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "musichistory");
            fields.put("start", startIndex);
            fields.put("end", 50);
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                MusicList r = objectMapper.fromJson(content, MusicList.class);
                return new Pair<MusicList, Integer>(r, 200);
            } else {
                return new Pair<MusicList, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<MusicList, Integer>(null, 102);
        } catch (Exception e) {
            // A no-data reply becomes an empty history page with status 200, so a caller paging
            // through history can stop when the list comes back empty.
            return emptyListFallback(result);
        }
    }

    /**
     * Email registration in one step: sends email, password, bDate and token, with the integers 0
     * for type and 1 for device, and reads the reply as BaserResponse<String>.
     */
    public Pair<BaserResponse<String>, Integer> register(String email, String password, String bDate, String token) {
        Gson objectMapper = createJsonMapper();
        Pair<BaserResponse<String>, Integer> errorResult = new Pair<BaserResponse<String>, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "register");
            fields.put("version", 2);
            fields.put("email", email);
            fields.put("password", password);
            fields.put("bDate", bDate);
            fields.put("token", token);
            // The integers 0 and 1 become "0" and "1" on the wire through String.valueOf, the same
            // as if they were put as strings.
            fields.put("type", 0);
            fields.put("device", 1);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                Type t = new TypeToken<BaserResponse<String>>() {
                }.getType();
                BaserResponse<String> r = objectMapper.fromJson(content, t);
                return new Pair<BaserResponse<String>, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<BaserResponse<String>, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Updates the profile's personal details. Every argument is sent even when empty, and a null
     * one goes out as "null", so callers must pass the current value for fields they do not mean
     * to change. It shares action=profile and step=update with updateProfile but reads the reply
     * as BaserResponse<Integer>.
     */
    public Pair<BaserResponse<Integer>, Integer> updateProfileDetails(String fName, String lName, String gender, String bDate, String mobile) {
        Gson objectMapper = createJsonMapper();
        Pair<BaserResponse<Integer>, Integer> errorResult = new Pair<BaserResponse<Integer>, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", 2);
            fields.put("action", "profile");
            fields.put("step", "update");
            fields.put("fName", fName);
            fields.put("lName", lName);
            fields.put("gender", gender);
            fields.put("bDate", bDate);
            fields.put("mobile", mobile);
            fields.put("userId", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                Type t = new TypeToken<BaserResponse<Integer>>() {
                }.getType();
                BaserResponse<Integer> r = objectMapper.fromJson(content, t);
                return new Pair<BaserResponse<Integer>, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<BaserResponse<Integer>, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Uploads an image file as the profile picture through HttpMultipartUpload, passing the usual
     * fields as a map rather than as an encoded body. Only the returned text is checked: an empty
     * or null reply gives -1, an IOException gives 102, and there is no HTTP status to compare.
     */
    public Pair<UploadImageModel, Integer> uploadProfileImage(File file) {
        Gson objectMapper = createJsonMapper();
        try {

            // The declared type is HashMap, but the object is a LinkedHashMap, so the fields keep
            // their insertion order when the map is iterated.
            HashMap<String, String> fields = new LinkedHashMap<String, String>();


            fields.put("key", ServerConfig.getKey());
            fields.put("action", "profile");
            fields.put("step", "image");
            fields.put("version", "2");
            // The user id goes out under userId with a capital I, as in the other profile calls.
            fields.put("userId", ServiceLocator.getInstance().getPlayerSession().getUserId());
            // The text form fields are not URL-encoded here; the map is handed over as plain
            // strings together with the file.
            String content = HttpMultipartUpload.doFileUpload(file, fields);

            if (!TextUtils.isEmpty(content)) {
                UploadImageModel r = objectMapper.fromJson(content, UploadImageModel.class);
                return new Pair<>(r, 200);
            } else {
                return new Pair<>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<>(null, 102);
        } catch (Exception e) {
            return new Pair<>(null, -1);
        }
    }

    /**
     * Fetches playlist categories with step=playlistCategory and reads the reply into SearchModel,
     * the same model that search uses, without search's check of the result field.
     */
    public Pair<SearchModel, Integer> getPlaylistCategories() {
        Gson objectMapper = createJsonMapper();
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("version", "2");
            fields.put("action", "playlist");
            fields.put("step", "playlistCategory");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                SearchModel r = objectMapper.fromJson(content, SearchModel.class);
                return new Pair<SearchModel, Integer>(r, 200);
            } else {
                return new Pair<SearchModel, Integer>(null, -1);
            }
        } catch (IOException e) {
            return new Pair<SearchModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return new Pair<SearchModel, Integer>(null, -1);
    }

    /**
     * Sets the given playlist id on every item of the parsed list, in place. It requires
     * getResult() to be non-null; otherwise it throws, and the calling method's catch hands the
     * reply to emptyListFallback.
     */
    private void assignPlaylistId(MusicList list, String itemId) {
        for (ItemResultModel item : list.getResult()) {
            item.setPlayListID(itemId);
        }
    }


    // The server's "no data" answer does not parse as a list; turn it into an empty one.
    private Pair<MusicList, Integer> emptyListFallback(Pair<String, Integer> result) {
        // Matches the whole body as an exact string, so the same answer with extra whitespace,
        // another key order or another value for result does not match and gives -1. On a match it
        // builds a MusicList with an empty item list and error "0", so callers get status 200 and
        // can iterate the result without a null check.
        if (result.first.equals("{\"error\":\"error_nodata\",\"result\":0}")) {
            MusicList list = new MusicList();
            list.setResult(new LinkedList<ItemResultModel>());
            // The error field is set to "0" so callers reading it see the same value they would
            // for a successful list.
            list.setError("0");
            return new Pair<MusicList, Integer>(list, 200);
        }
        // Every other unparsable reply returns -1 with a null list, as the single-object calls do.
        return new Pair<MusicList, Integer>(null, -1);
    }

    /**
     * Creates a folder with the given title for the session user; the title is URL-encoded, so
     * spaces and symbols arrive intact.
     */
    public Pair<StringResultModel, Integer> addFolder(String folder_title) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "playlist");
            fields.put("step", "addFolder");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("title", folder_title);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

    /**
     * Adds a track to a folder. The boolean forceAdd goes out as "1" or "0"; what the server does
     * with either value decides how a repeated add is handled, and the StringResultModel reply
     * carries the outcome.
     */
    public Pair<StringResultModel, Integer> addMusicToFolder(String folder_id, String music_id, boolean forceAdd) {
        Gson objectMapper = createJsonMapper();
        Pair<StringResultModel, Integer> errorResult = new Pair<StringResultModel, Integer>(null, -1);
        try {
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("key", ServerConfig.getKey());
            fields.put("action", "playlist");
            fields.put("step", "addMusic");
            fields.put("version", "2");
            fields.put("userid", ServiceLocator.getInstance().getPlayerSession().getUserId());
            fields.put("folderId", folder_id);
            fields.put("musicId", music_id);
            // The field is always present, so the server never has to assume a default: true sends
            // forceAdd=1 and false sends forceAdd=0.
            if (forceAdd)
                fields.put("forceAdd", "1");
            else
                fields.put("forceAdd", "0");
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (body.length() != 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            Pair<String, Integer> result = ServiceLocator.getInstance().getNetworkClient().post(bytes, ServerConfig.getServerUrl(),
                    HttpURLConnection.HTTP_OK);
            String content = result.first;
            if (!TextUtils.isEmpty(content) && result.second == HttpURLConnection.HTTP_OK) {
                StringResultModel r = objectMapper.fromJson(content, StringResultModel.class);
                return new Pair<StringResultModel, Integer>(r, 200);
            } else {
                return errorResult;
            }
        } catch (IOException e) {
            return new Pair<StringResultModel, Integer>(null, 102);
        } catch (Exception e) {
        }
        return errorResult;
    }

}
