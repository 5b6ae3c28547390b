/*
 * Stand-in for the account server's paths (part of GalvanoServerStub, see there). It is not the
 * real service: accounts (a guest account per device, email/password accounts, linked SNS ids),
 * the tokens it hands out, profiles, friends, email operations, links, verify and merge, the
 * advertising id and the client error log are kept in memory.
 * The SDK sends "Authorization: Galvano <client secret>;<access token>;<refresh token>;<device id>".
 * Login replies carry {"accessToken", "refreshToken", "userKey"}; each login or refresh replaces the
 * account's tokens, so an old refresh token is refused. An SNS token stands for the SNS account
 * (a Google id token for the Google account of its "sub").
 */
package com.galvano.stubs;

import com.galvano.android.utils.ObjectUtils;
import com.galvano.stubs.GalvanoServerStub.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountPaths {

    /** The services a profile lists, by login type. */
    private static final String[] SERVICES = {"joyple", null, null, null, "facebook", "google"};

    static class Account {
        final int userKey;
        String device;
        String email;
        String pw;
        boolean emailCert;
        int certMails;
        String birthday = "";
        int gender;
        int deviceCollectState;
        String udid;
        String adid;
        int adidState;
        final Map<Integer, String> sns = new ConcurrentHashMap<>();
        final Map<Integer, String> friends = new LinkedHashMap<>();

        Account(int userKey) {
            this.userKey = userKey;
        }

        String nickname() {
            return "user" + userKey;
        }
    }

    private static final AtomicInteger nextKey = new AtomicInteger(10001);
    private static final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Integer> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, Integer> refreshTokens = new ConcurrentHashMap<>();
    /** The client error reports received (errorInfo, apiInfo). */
    private static final List<JSONObject> clientLogs = new ArrayList<>();

    static void register(GalvanoServerStub server) {
        server.register("/auth/token", AccountPaths::login);
        server.register("/auth/join", call -> {
            String email = call.param("email");
            if (ObjectUtils.isEmpty(email) || ObjectUtils.isEmpty(call.param("pw"))) return GalvanoServerStub.error(-101, "EMPTY_ACCOUNT_INFO");
            if (byEmail(email) != null) return GalvanoServerStub.error(-113, "DUPLICATED_EMAIL");
            Account account = create();
            account.email = email;
            account.pw = call.param("pw");
            return issue(account);
        });
        server.register("/auth/reissue", AccountPaths::refresh);
        server.register("/users/account/check", call -> {
            int type = Integer.parseInt(call.param("login_type"));
            boolean exists = (call.param("email") != null && byEmail(call.param("email")) != null)
                    || (call.param("id") != null && bySns(type, call.param("id")) != null);
            return GalvanoServerStub.ok().put("exists", exists ? 1 : 0);
        });
        server.register("/users/withdraw", call -> user(call, account -> {
            accounts.remove(account.userKey);
            dropTokens(account);
            return GalvanoServerStub.ok();
        }));
        server.register("/logs/client/add", call -> {
            synchronized (clientLogs) {
                clientLogs.add(call.json);
                return GalvanoServerStub.ok().put("count", clientLogs.size());
            }
        });
        server.register("/users/profile", call -> user(call, AccountPaths::profile));
        server.register("/users/email/register", call -> user(call, account -> {
            if (account.email != null) return GalvanoServerStub.error(-114, "EMAIL_ALREADY_REGISTERED");
            return setEmail(account, call.param("email"), call.param("pw"));
        }));
        server.register("/users/email/change", call -> user(call, account -> setEmail(account, call.param("email"), account.pw)));
        server.register("/users/email/cert", call -> user(call, account -> {
            if (account.email == null) return GalvanoServerStub.error(-115, "NO_EMAIL");
            account.certMails++;
            return GalvanoServerStub.ok().put("email", account.email).put("certMails", account.certMails);
        }));
        server.register("/users/email/duplicate", call -> byEmail(call.param("email")) != null
                ? GalvanoServerStub.error(-113, "DUPLICATED_EMAIL") : GalvanoServerStub.ok());
        server.register("/users/password/change", call -> user(call, account -> {
            if (ObjectUtils.isEmpty(call.param("pw"))) return GalvanoServerStub.error(-101, "EMPTY_ACCOUNT_INFO");
            account.pw = call.param("pw");
            return GalvanoServerStub.ok();
        }));
        server.register("/users/password/check", call -> user(call, account -> call.param("pw") != null
                && call.param("pw").equals(account.pw) ? GalvanoServerStub.ok() : GalvanoServerStub.error(-103, "INVALID_PASSWORD")));
        server.register("/users/password/find", call -> byEmail(call.param("email")) == null
                ? GalvanoServerStub.error(-102, "ACCOUNT_NOT_FOUND") : GalvanoServerStub.ok().put("email", call.param("email")));
        // additional info of the sign-up screen: only the fields sent change
        server.register("/users/additional-info/change", call -> user(call, account -> {
            if (call.param("birthday") != null) account.birthday = call.param("birthday");
            if (call.param("gender") != null) account.gender = Integer.parseInt(call.param("gender"));
            return GalvanoServerStub.ok();
        }));
        server.register("/users/sns/link", call -> user(call, account -> {
            int type = Integer.parseInt(call.param("login_type"));
            String id = snsId(call);
            if (ObjectUtils.isEmpty(id)) return GalvanoServerStub.error(-120, "EMPTY_SNS_TOKEN");
            Account owner = bySns(type, id);
            if (owner != null && owner != account) return GalvanoServerStub.error(-122, "THIRDPARTY_ACCESS_TOKEN_DUP");
            account.sns.put(type, id);
            return GalvanoServerStub.ok().put("login_type", type).put("serviceId", id);
        }));
        server.register("/users/account/verify", call -> user(call, account -> {
            int type = Integer.parseInt(call.param("login_type"));
            Account found = type == 3 ? byEmail(call.param("uid")) : bySns(type, snsId(call));
            if (found == null) return GalvanoServerStub.error(-102, "ACCOUNT_NOT_FOUND");
            if (type == 3 && !found.pw.equals(call.param("pw"))) return GalvanoServerStub.error(-103, "INVALID_PASSWORD");
            return GalvanoServerStub.ok().put("userkey", String.valueOf(found.userKey))
                    .put("account_id", type == 3 ? found.email : found.sns.get(type));
        }));
        server.register("/users/account/merge", call -> user(call, account -> merge(call, account)));
        server.register("/users/adid/collect", call -> {
            String secret = call.param("c");
            Account account = accounts.get(Integer.parseInt(PlatformPaths.decrypt(secret, call.param("userkey"))));
            if (account == null) return GalvanoServerStub.error(-102, "ACCOUNT_NOT_FOUND");
            account.udid = PlatformPaths.decrypt(secret, call.param("udid"));
            account.adid = PlatformPaths.decrypt(secret, call.param("adid"));
            account.adidState = Integer.parseInt(call.param("adid_state"));
            return GalvanoServerStub.ok();
        });
        // profile screens: the device information consent of the user
        server.register("/users/device-collect-state/change", call -> user(call, account -> {
            account.deviceCollectState = Integer.parseInt(call.param("state"));
            return GalvanoServerStub.ok().put("state", account.deviceCollectState);
        }));
        server.register("/friends/list", call -> user(call, account -> {
            JSONArray friends = new JSONArray();
            for (Map.Entry<Integer, String> friend : account.friends.entrySet()) {
                Account other = accounts.get(friend.getKey());
                if (other != null) friends.put(userInfo(other).put("status", friend.getValue()));
            }
            return GalvanoServerStub.ok().put("friends", friends);
        }));
        server.register("/friends/add", call -> user(call, account -> {
            int friend = Integer.parseInt(call.param("f_userkey"));
            if (!accounts.containsKey(friend) || friend == account.userKey) return GalvanoServerStub.error(-140, "USER_NOT_FOUND");
            account.friends.put(friend, "REQUESTED");
            return GalvanoServerStub.ok();
        }));
        server.register("/friends/status/change", call -> user(call, account -> {
            int friend = Integer.parseInt(call.param("f_userkey"));
            if (!account.friends.containsKey(friend)) return GalvanoServerStub.error(-141, "NOT_A_FRIEND");
            account.friends.put(friend, call.param("f_status"));
            return GalvanoServerStub.ok();
        }));
        server.register("/friends/search", call -> user(call, account -> {
            JSONArray users = new JSONArray();
            for (Account other : accounts.values()) {
                if (other != account && other.nickname().contains(call.param("nickname"))) users.put(userInfo(other));
            }
            return GalvanoServerStub.ok().put("users", users);
        }));
    }

    /** The advertising id last collected for the user, or null. */
    public static String advertisingId(String userKey) {
        Account account = accounts.get(Integer.parseInt(userKey));
        return account == null ? null : account.adid;
    }

    /** Login by type: 1 guest (by device), 2/3 email and password, 4-8 SNS, 9 refresh token. */
    private static Object login(Call call) throws Exception {
        String[] auth = auth(call);
        if (ObjectUtils.isEmpty(auth[0])) return GalvanoServerStub.error(-100, "INVALID_CLIENT_SECRET");
        int type = Integer.parseInt(call.param("login_type"));
        Account account;
        if (type == 1) {
            if (ObjectUtils.isEmpty(auth[3])) return GalvanoServerStub.error(-105, "EMPTY_DEVICE_ID");
            account = null;
            for (Account a : accounts.values()) {
                if (auth[3].equals(a.device)) account = a;
            }
            if (account == null) {
                account = create();
                account.device = auth[3];
            }
        } else if (type == 2 || type == 3) {
            account = byEmail(call.param("uid"));
            if (account == null) return GalvanoServerStub.error(-102, "ACCOUNT_NOT_FOUND");
            if (!account.pw.equals(call.param("pw"))) return GalvanoServerStub.error(-103, "INVALID_PASSWORD");
        } else if (type >= 4 && type <= 8) {
            String id = snsId(call);
            if (ObjectUtils.isEmpty(id)) return GalvanoServerStub.error(-120, "EMPTY_SNS_TOKEN");
            account = bySns(type, id);
            if (account == null) {
                account = create();
                account.sns.put(type, id);
            }
        } else if (type == 9) {
            return refresh(call);
        } else {
            return GalvanoServerStub.error(-106, "INVALID_LOGIN_TYPE");
        }
        return issue(account);
    }

    private static Object refresh(Call call) throws Exception {
        Integer key = refreshTokens.get(auth(call)[2]);
        Account account = key == null ? null : accounts.get(key);
        if (account == null) return GalvanoServerStub.error(-131, "INVALID_REFRESH_TOKEN");
        return issue(account);
    }

    private static Object profile(Account account) throws Exception {
        JSONObject user = userInfo(account).put("email", account.email).put("emailCert", account.emailCert)
                .put("birthday", account.birthday).put("gender", account.gender)
                .put("deviceCollectState", account.deviceCollectState);
        JSONArray services = new JSONArray();
        for (int type = 0; type < SERVICES.length; type++) {
            if (SERVICES[type] == null) continue;
            String id = type == 0 ? account.email : account.sns.get(type);
            services.put(new JSONObject().put("serviceType", SERVICES[type]).put("isConnected", id == null ? 0 : 1)
                    .put("serviceId", id == null ? "" : id));
        }
        return GalvanoServerStub.ok().put("user", user).put("services", services).put("games", new JSONArray());
    }

    /**
     * Merges the verified account (which must not be the current one) and the current one: the
     * selected account, either of the two, is kept with the other's email (when it has none) and
     * SNS ids; the other account is removed.
     */
    private static Object merge(Call call, Account current) throws Exception {
        String secret = auth(call)[0];
        Account selected = accounts.get(Integer.parseInt(PlatformPaths.decrypt(secret, call.param("selected_userkey"))));
        Account verified = accounts.get(Integer.parseInt(PlatformPaths.decrypt(secret, call.param("verified_userkey"))));
        if (selected == null || verified == null || verified == current
                || (selected != current && selected != verified)) {
            return GalvanoServerStub.error(-150, "INVALID_MERGE_ACCOUNT");
        }
        Account other = selected == current ? verified : current;
        if (selected.email == null) {
            selected.email = other.email;
            selected.pw = other.pw;
        }
        for (Map.Entry<Integer, String> sns : other.sns.entrySet()) selected.sns.putIfAbsent(sns.getKey(), sns.getValue());
        accounts.remove(other.userKey);
        dropTokens(other);
        return GalvanoServerStub.ok().put("userkey", String.valueOf(selected.userKey));
    }

    private static JSONObject setEmail(Account account, String email, String pw) throws Exception {
        if (ObjectUtils.isEmpty(email) || ObjectUtils.isEmpty(pw)) return GalvanoServerStub.error(-101, "EMPTY_ACCOUNT_INFO");
        Account owner = byEmail(email);
        if (owner != null && owner != account) return GalvanoServerStub.error(-113, "DUPLICATED_EMAIL");
        account.email = email;
        account.pw = pw;
        account.emailCert = false;
        return GalvanoServerStub.ok().put("email", email);
    }

    private interface UserHandler {
        Object handle(Account account) throws Exception;
    }

    /** Runs the handler for the account of the access token; an unknown token is refused. */
    private static Object user(Call call, UserHandler handler) throws Exception {
        Integer key = accessTokens.get(auth(call)[1]);
        Account account = key == null ? null : accounts.get(key);
        if (account == null) return GalvanoServerStub.error(-130, "INVALID_ACCESS_TOKEN");
        return handler.handle(account);
    }

    private static JSONObject issue(Account account) throws Exception {
        dropTokens(account);
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, account.userKey);
        refreshTokens.put(refreshToken, account.userKey);
        return GalvanoServerStub.ok().put("accessToken", accessToken).put("refreshToken", refreshToken)
                .put("userKey", String.valueOf(account.userKey));
    }

    private static void dropTokens(Account account) {
        accessTokens.values().removeIf(key -> key == account.userKey);
        refreshTokens.values().removeIf(key -> key == account.userKey);
    }

    private static JSONObject userInfo(Account account) throws Exception {
        return new JSONObject().put("userKey", account.userKey).put("nickName", account.nickname())
                .put("nickname", account.nickname()).put("greetingMessage", "").put("profileImagePath", "");
    }

    private static Account create() {
        Account account = new Account(nextKey.getAndIncrement());
        accounts.put(account.userKey, account);
        return account;
    }

    private static Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equals(account.email)) return account;
        }
        return null;
    }

    private static Account bySns(int type, String id) {
        for (Account account : accounts.values()) {
            if (id != null && id.equals(account.sns.get(type))) return account;
        }
        return null;
    }

    /**
     * The SNS account a request names: its SNS token, the uid of a Google Play login, or the "sub"
     * of a Google id token (a new token at each sign-in; null when it is no id token).
     */
    private static String snsId(Call call) {
        String token = call.param("sns_access_token");
        if ("5".equals(call.param("login_type")) && token != null) {
            String[] jwt = token.split("\\.");
            try {
                return new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getString("sub");
            } catch (Exception e) {
                return null;
            }
        }
        return "8".equals(call.param("login_type")) ? call.param("uid") : token;
    }

    /** Client secret, access token, refresh token and device id of the Authorization header. */
    private static String[] auth(Call call) {
        String[] auth = {"", "", "", ""};
        String header = call.headers.get("authorization");
        if (header != null && header.startsWith("Galvano ")) {
            String[] parts = header.substring(8).split(";", -1);
            System.arraycopy(parts, 0, auth, 0, Math.min(parts.length, 4));
        }
        return auth;
    }
}
