// Stand-in for the game's servers (the resource CDN, the OpenSDK server, the SuperSDK server), which are not
// rebuilt here: one small HTTP server bound to 127.0.0.1 that answers each endpoint the code calls from the
// request it gets. Started by the example and the tests; the app's settings point at its url().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import com.google.gson.Gson;
import com.xsolla.android.payments.XPayments;

public class StandInServer {
    private final HttpServer server;
    /** the folder the resource CDN serves under /cdn/ */
    public final File cdnRoot;

    public StandInServer(File cdnRoot) throws IOException {
        this.cdnRoot = cdnRoot;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cdn/", this::cdn);
        server.createContext(SUPERSDK + "submit_config", this::superSdkSubmitConfig);
        server.createContext(SUPERSDK + "sdk_config", this::superSdkSdkConfig);
        server.createContext(SUPERSDK + "order/query", this::superSdkOrderQuery);
        server.createContext(OPENSDK + "open/sdk/init", this::opensdkInit);
        server.createContext(OPENSDK + "open/oauth", this::opensdkOauth);
        server.createContext(OPENSDK + "open/oauth/client", this::opensdkGuestCheck);
        server.createContext(OPENSDK + "open/oauth/mail", this::opensdkMailCode);
        server.createContext(OPENSDK + "open/oauth/token", this::opensdkRequestToken);
        server.createContext(OPENSDK + "open/payments", this::opensdkPayments);
        server.createContext(OPENSDK + "worldpay/pay", this::worldPayPage);
        server.createContext(OPENSDK + "usercenter/", this::userCenterPage);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // a request need not wait for another's answer
        server.start();
    }

    /** http://127.0.0.1:port (no trailing slash) */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- resource CDN: files below cdnRoot; "Range: bytes=N-" answers 206 with the rest of the file ----
    private void cdn(HttpExchange ex) throws IOException {
        File file = new File(cdnRoot, ex.getRequestURI().getPath().substring("/cdn/".length()));
        if (!file.isFile()) {
            send(ex, 404, "no such file");
            return;
        }
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long length = file.length() - from;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    // ---- OpenSDK server (base path OPENSDK; the app's StartConfig url is url() + OPENSDK). Every request carries
    // v = the app id and q = Base64 of the RSA blocks (PKCS#1 v1.5) of the JSON of its parameters, made with the app's
    // public key (manifest OPENSDK_PUBLIC_KEY); this is the private key of that pair. ----
    public static final String OPENSDK = "/opensdk-router/";
    /** the one app this server knows (manifest OPENSDK_GRANT_APP) */
    public static final String OPENSDK_APP = "dmc_global";
    private static final String OPENSDK_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC1wPvYRC/AUGCK/E2K6lUN4I9hUJWF0sEJGDOqe7pWrv1wMgkQ/q8z/UEs8PvNWAD5p2WomukQBIfOxjG/bcOFYFYXejFGoD8+HT12bRajMHQxiTVH2ttUi93f+UatJ2XIhlOCZ7H/eiscRd2jWD152t2K6qEUxI5dHNwM2bs4suhHis8cAAnnX78Kf3MRsW6qDeygnSk2+1czVECp48ROGLYbT3+ZepfTs8I8mjslwfoeaztNToeeupjSWah+/aF0KZUzHJA1SXAVVjooHxCSZkhT6G4R5kqDV6nge+IF0z36WxaaP35++lIjQ7CdgTIzFIz8/OL/1KaYwiwFdVn9AgMBAAECggEAE7Blt95fG+K5KqU9UzSiZR/z+FNN91LG5ZDRHAFORNCtFMfe0o/8c9HWCyPJ60tCw8i+Cv9JCxqqiZxPzFB8M0kl2mI6z09Ruo1ZWKhloOUBWVJnSrLrOqPyM66h2OUhMhFXH5PTJP1biTMKWQUYl8g9YqybKZBHac/UCLJXhUMxUqSalQoQtDKWWEgrLwEC/nPW4D7I0TtUpTqQBlyh5kFNlrw0y3xMcC4LECwtAOJqNvYJIREefPe+DVzi9ZwxLmCK4uq0HFkZEyQIKyWl7bAQdxHFxVQaI6eL6Vt+nMD7Hwpz0hEKDsNhF89R3mCugHgVx1IFGEqHmywO3CdFMwKBgQDtWjmLWmMrBWhZZ/m/kIO+B7Uu0gqQ//jpTnrLqvD/1Jqm9j+lrwavz2AEKyZc64ucD89SZm8Y+2QMSYHeG4PaMT2ySfQ+k6JpZBynzm146pvucNven89dKJmhEaOyD1Sr/NoNdyhkOjLs6Sk9Z3V3As+wcdyVLAnZ9z+nW9vYcwKBgQDECIbJNH20/aYsQHpKMDy+oFVXDdmld0dzTPZCSCRkolb+t/SEfEWAVJOqhDgqj9ZNkInE1tqLUdrP7L8K5eUrUoJCqqVslWcmj0olyeXEUf0UmE738M4W4pHFDou+XlKVPBl/ZDe2oIhxGf78Gf1+Bvp7K3y+dsq2gGJDLAUXzwKBgE27SbM4o9eYCseVBLbXBj462fx+b1VzbzpBKHgBALJYF1nstYV2X7M+MAzNcN/niC5RAy3SPDorQmW/wRdTXYgcrj7wd1vzD7KCRdwy/6kk9HJPZcJwBgJVZJLaawjKeolk4qicSI8ifEEYTxg8BL04H3qCn6H+7S8ECUWvEL2/AoGABcamigkk5w9ONSGVONhhAdDhktYSoqB4F3qeCufrQpfR7mFnL/wlZBmZ3D1XFlH0o4ZtuMIH4HEB/HxiSKTrcrJUqjgy9ZcVWfqA2cowHe+4gEHYmc+bkusMFn1OOsa2sjT6H1nJlnT2cDau36i4Yl08RiLK4yXG5Ue1HXuPjtsCgYEAjIixE4GlAR0jhLbOSEwyjkq0p3MvqqB9ZMUuZwOoewzK1ANxoXZZiW0aQEnIp7nZ1S3Uq8x8PhLQfbdEnC9y2jnpqMM2JcJn4pxX0N+Ak+oidSzdx60sISucZq1bA7a9R1tnrswP1gaeIJkl4NJAAdaTmaPf1AjWuqdta+rJDqk=";

    /** q decrypted with the private key */
    public static String decrypt(String q) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(OPENSDK_PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] in = Base64.getDecoder().decode(q);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 256) {
            out.write(cipher.doFinal(in, i, Math.min(256, in.length - i)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** the request's parameters (q from the query or the form body, decrypted); null when q is missing or unreadable */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> opensdkParams(HttpExchange ex) throws IOException {
        String form = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.startsWith("q=")) {
                try {
                    return new Gson().fromJson(decrypt(URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8)), Map.class);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** an OpenSDK failure answer with the server's message */
    public static void opensdkFail(HttpExchange ex, String message) throws IOException {
        send(ex, 200, "{\"status\":\"fail\",\"error_msg\":" + new Gson().toJson(message) + "}");
    }

    // open/sdk/init: the init config of this app (sign-in types, pay platforms and their UI labels, contract and
    // user-center pages on this server); another app id gets a failure
    private void opensdkInit(HttpExchange ex) throws IOException {
        Map<String, Object> params = opensdkParams(ex);
        if (params == null || !OPENSDK_APP.equals(params.get("grant_app"))) {
            opensdkFail(ex, "unknown app: " + (params == null ? null : params.get("grant_app")));
            return;
        }
        String base = url() + OPENSDK;
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, """
                {"country":[{"name":"United States","code":"US","number":"+1"},{"name":"Россия","code":"RU","number":"+7"}],
                 "init_map":{
                  "android_auth_type":{"auth_type":["Guest","EmailCode","Google","Facebook","VK","PlayGames","Line","Twitter"],
                   "switch":"true","superLoginMode":"SUPERLOGIN","firstLoginAutoGuest":"AUTOGUEST"},
                  "android_pay_platform":{"platform":["GooglePlay","Xsolla","WorldPay","PayPal"],"switch":"true"},
                  "android_pay_platform_ui":{"payLabel":["googlePay","visa","jcb","qiwi","paysafeCrard","amazonPay"],
                   "payPlatform":["GooglePlay","WorldPay","WorldPay","Xsolla","Xsolla","Xsolla"],
                   "extendParam":["","","","16","57","235"],"switch":"true"},
                  "show_contract":{"switch":"true","contract_url":"BASEcontract","privacy_url":"BASEprivacy"},
                  "usercenter_client_switch":{"center_url":"BASEusercenter/","bind_url":"","switch":"true"},
                  "usercenter_config_client":{"items1":["customerService","userPrivacy","manageAccount"],"items2":["deleteApply"],
                   "switch":"true","showBalance":false}},
                 "time":%d,"status":"ok"}""".replace("BASE", base).replace("SUPERLOGIN", opensdkSuperLoginMode)
                .replace("AUTOGUEST", opensdkFirstLoginAutoGuest).formatted(System.currentTimeMillis()));
    }

    // ---- OpenSDK login (open/oauth, open/oauth/client, open/oauth/mail, open/oauth/token). Accounts are kept per
    // sign-in type and user: guests by their nickname (the app sends it back as temp_id), e-mail by address (with
    // the code mailed to it), Twitter by a request token this server issued, the other types by the provider's
    // user id. A login hands out a new token; the refresh (GET open/oauth) takes only the account's latest. ----
    /** the init config's login switches (the tests and the example change them) */
    public volatile String opensdkSuperLoginMode = "false", opensdkFirstLoginAutoGuest = "false";
    /** the stand-in mailbox: the last code sent to each address */
    public final Map<String, String> opensdkMail = new java.util.concurrent.ConcurrentHashMap<>();
    /** "type:user" -> {open id, user id, nickname, e-mail, type}; open id -> latest token */
    private final Map<String, String[]> opensdkAccounts = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> opensdkTokens = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> opensdkTwitterTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.security.SecureRandom opensdkRandom = new java.security.SecureRandom();

    private void opensdkOauth(HttpExchange ex) throws IOException {
        Map<String, Object> p = opensdkParams(ex);
        if (p == null) {
            opensdkFail(ex, "bad request");
        } else if ("GET".equals(ex.getRequestMethod())) {
            String openId = String.valueOf(p.get("open_id"));
            String[] account = opensdkAccounts.values().stream().filter(a -> a[0].equals(openId)).findFirst().orElse(null);
            if (account == null || !String.valueOf(p.get("token")).equals(opensdkTokens.get(openId))) {
                // ServerError.TOKEN_EXPIRED
                send(ex, 200, "{\"status\":\"fail\",\"error_no\":1005,\"error_msg\":\"token expired\"}");
            } else {
                opensdkAnswer(ex, account, opensdkTokens.get(openId));
            }
        } else {
            String type = String.valueOf(p.get("oauth_type"));
            String user;
            String nickname = null;
            String email = null;
            switch (type) {
                case "Guest":
                    user = String.valueOf(p.get("temp_id"));
                    if (!opensdkAccounts.containsKey("Guest:" + user)) {
                        user = String.valueOf(100000 + opensdkRandom.nextInt(900000));
                    }
                    nickname = user;
                    break;
                case "EmailCode":
                    user = String.valueOf(p.get("username"));
                    if (!String.valueOf(p.get("security")).equals(opensdkMail.get(user))) {
                        opensdkFail(ex, "The code is wrong");
                        return;
                    }
                    opensdkMail.remove(user);
                    nickname = email = user;
                    break;
                case "Twitter":
                    if (!opensdkTwitterTokens.remove(String.valueOf(p.get("oauth_token"))) || p.get("oauth_verifier") == null) {
                        opensdkFail(ex, "Twitter authorization failed");
                        return;
                    }
                    user = String.valueOf(p.get("oauth_verifier"));
                    break;
                case "Facebook": case "Google": case "VK": case "PlayGames": case "Line":
                    user = (String) p.get("platform_uid");
                    if (user == null || user.isEmpty() || p.get("access_token") == null || p.get("access_token").toString().isEmpty()) {
                        opensdkFail(ex, type + " authorization failed");
                        return;
                    }
                    if (p.get("user_extra") != null && !p.get("user_extra").toString().isEmpty()) {
                        nickname = email = p.get("user_extra").toString();
                    }
                    break;
                default:
                    opensdkFail(ex, "unsupported oauth_type " + type);
                    return;
            }
            String[] account = opensdkAccounts.computeIfAbsent(type + ":" + user,
                    k -> new String[]{opensdkId(), opensdkId(), k.substring(type.length() + 1), null, type});
            if (nickname != null) {
                account[2] = nickname;
                account[3] = email;
            }
            String token = opensdkId();
            opensdkTokens.put(account[0], token);
            opensdkAnswer(ex, account, token);
        }
    }

    /** the logins' tokens expire (the stored accounts' quick login is refused) */
    public void opensdkExpireTokens() {
        opensdkTokens.clear();
    }

    private String opensdkId() {
        return String.format("%032x", new java.math.BigInteger(128, opensdkRandom));
    }

    private void opensdkAnswer(HttpExchange ex, String[] account, String token) throws IOException {
        Map<String, Object> user = new java.util.HashMap<>();
        user.put("user_info", Map.of("user_id", account[1], "email", account[3] == null ? "" : account[3]));
        user.put("open_info", Map.of("open_id", account[0], "token", token,
                "validate_time", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        user.put("user_extra", Map.of("nickname", account[2]));
        send(ex, 200, new Gson().toJson(Map.of("status", "ok", "user", user, "is_visitor", account[4].equals("Guest"),
                "need_bind", 0, "accountList", java.util.List.of(account[4]))));
    }

    // open/oauth/client: whether guest login is open for this client
    private void opensdkGuestCheck(HttpExchange ex) throws IOException {
        if (opensdkParams(ex) == null) {
            opensdkFail(ex, "bad request");
        } else {
            send(ex, 200, "{\"status\":\"ok\",\"guestLogin\":true}");
        }
    }

    // open/oauth/mail: mails a login code to the address (into opensdkMail); another may be asked for after interval s
    private void opensdkMailCode(HttpExchange ex) throws IOException {
        Map<String, Object> p = opensdkParams(ex);
        String mail = p == null ? null : (String) p.get("mail");
        if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            opensdkFail(ex, "This is not a valid e-mail address");
            return;
        }
        opensdkMail.put(mail, String.valueOf(100000 + opensdkRandom.nextInt(900000)));
        send(ex, 200, "{\"status\":\"ok\",\"interval\":60}");
    }

    // open/oauth/token: a Twitter request token and the page where the user authorizes it
    private void opensdkRequestToken(HttpExchange ex) throws IOException {
        Map<String, Object> p = opensdkParams(ex);
        if (p == null || !"Twitter".equals(p.get("oauth_type"))) {
            opensdkFail(ex, "unsupported oauth_type");
            return;
        }
        String token = opensdkId();
        opensdkTwitterTokens.add(token);
        send(ex, 200, new Gson().toJson(Map.of("status", "ok", "oauth_token", token,
                "authorize_url", url() + OPENSDK + "twitter/authorize?oauth_token=" + token)));
    }

    // ---- OpenSDK pay (open/payments): POST creates an order for the game's order (WorldPay: a payUrl, the WorldPay
    // page on this server; Xsolla: a pay station token); GET verifies an order: paid only when the provider stand-in
    // took the payment (the WorldPay page's pay button, the Xsolla pay station for its token; Google Play has no store
    // here), else a failure. ----
    /** the app's opensdk_pay_scheme and WorldPay hosts (res/values/strings_opensdk.xml) */
    private static final String PAY_SCHEME = "opensdkpay", WORLDPAY_SUCCESS = "worldpay.success", WORLDPAY_FAILED = "worldpay.failed";
    /** order id -> {platform, product id, amount, currency, Xsolla token, "paid" once the WorldPay page took it} */
    private final Map<String, String[]> payOrders = new java.util.concurrent.ConcurrentHashMap<>();

    private void opensdkPayments(HttpExchange ex) throws IOException {
        Map<String, Object> p = opensdkParams(ex);
        String platform = p == null ? null : String.valueOf(p.get("platform"));
        if (p == null || !java.util.List.of("GooglePlay", "Xsolla", "WorldPay").contains(platform)) {
            opensdkFail(ex, "unsupported platform " + platform);
        } else if ("POST".equals(ex.getRequestMethod())) {
            String id = opensdkId();
            String[] order = {platform, String.valueOf(p.get("product_id")), String.valueOf(p.get("product_amount")),
                    String.valueOf(p.get("currency")), platform.equals("Xsolla") ? opensdkId() : "", ""};
            payOrders.put(id, order);
            Map<String, String> extra = platform.equals("Xsolla") ? Map.of("token", order[4])
                    : platform.equals("WorldPay") ? Map.of("payUrl", url() + OPENSDK + "worldpay/pay?id=" + id) : Map.of();
            payAnswer(ex, id, order, extra);
        } else {
            String id = String.valueOf(p.get("id"));
            String[] order = payOrders.get(id);
            if (order == null || !order[0].equals(platform)) {
                opensdkFail(ex, "no such order");
            } else if (order[5].equals("paid") || order[0].equals("Xsolla") && XPayments.paidTokens.contains(order[4])) {
                payAnswer(ex, id, order, Map.of());
            } else {
                opensdkFail(ex, "The order is not paid");
            }
        }
    }

    private void payAnswer(HttpExchange ex, String id, String[] order, Map<String, String> extra) throws IOException {
        send(ex, 200, new Gson().toJson(Map.of("status", "ok", "extra", extra, "payment_info",
                Map.of("order_id", id, "product_id", order[1], "amount", order[2], "currency", order[3]))));
    }

    // worldpay/pay?id=<order>: the WorldPay page; its buttons (&result=success: pay, &result=failed: the card is
    // refused) end on <pay scheme>://<success or failed host>
    private void worldPayPage(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        String[] order = payOrders.get(query.replaceAll("^id=([0-9a-f]+).*", "$1"));
        if (order == null) {
            send(ex, 404, "no such order");
        } else if (!query.contains("&result=")) {
            send(ex, 200, "<html><body>WorldPay: " + order[2] + " " + order[3] + " <a href=\"?" + query
                    + "&result=success\">Pay</a> <a href=\"?" + query + "&result=failed\">Pay with a refused card</a></body></html>");
        } else {
            boolean success = query.endsWith("&result=success");
            if (success) {
                order[5] = "paid";
            }
            ex.getResponseHeaders().set("Location", PAY_SCHEME + "://" + (success ? WORLDPAY_SUCCESS : WORLDPAY_FAILED) + "/");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        }
    }

    // ---- OpenSDK user center (the init config's center_url; ?page=<the page the game asked for>): a small page that
    // talks to the app through its "Android" bridge. It asks for the account and role (init), binds the account to
    // a sign-in type (bindAccount, then bindResult with the account now bound to that type, or the failure), and
    // offers switch account, login, logout, exit, a report and a picture upload. ----
    private void userCenterPage(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, """
                <html><body><h3 id="page"></h3><p id="user"></p><p id="bind"></p>
                <button onclick="bind('VK')">Bind VK</button> <button onclick="bind('Google')">Bind Google</button>
                <button onclick="bind('Facebook')">Bind Facebook</button>
                <button onclick="Android.switchAccount()">Switch account</button> <button onclick="Android.login()">Login</button>
                <button onclick="Android.logout()">Logout</button> <button onclick="Android.exit()">Close</button>
                <input type="file" accept="image/*" onchange="document.getElementById('bind').textContent = this.value">
                <script>
                var user = {};
                document.getElementById('page').textContent = 'User center: ' + new URLSearchParams(location.search).get('page');
                function onInit(json) {
                  user = JSON.parse(json);
                  document.getElementById('user').textContent = user.nick_name + ' (' + user.open_id + '), ' + user.role_name;
                  Android.report(JSON.stringify({step: 'usercenter', reportNum: '1', eventName: 'open', states: 'ok'}));
                }
                function bind(type) {
                  Android.bindAccount(JSON.stringify({authType: type, callback: 'onBind'}));
                }
                function onBind(json) {
                  var r = JSON.parse(json);
                  if (r.oauth_type) {
                    Android.bindResult(JSON.stringify({status: 'ok', open_id: user.open_id, token: user.token,
                      oauth_type: r.oauth_type, nickname: user.nick_name, user_id: user.user_id}));
                  } else {
                    Android.bindResult(JSON.stringify({status: 'fail', error_code: '', error_msg: r.bindMessage}));
                  }
                }
                Android.init(JSON.stringify({callback: 'onInit'}));
                </script></body></html>""");
    }

    // ---- SuperSDK server (the app's SuperSDK url is url(), set with SuperSDKInst.setSdkReqUrl). GET requests;
    // answers {"code":0,"data":{...}}, or code 1 and msg when a parameter is missing. ----
    public static final String SUPERSDK = "/supersdk/";
    /** the debug-log switch sent with the submit config */
    public volatile boolean superSdkLogSwitch = true;
    /** the app version that is in store review ("submit" is true for it) */
    public volatile String superSdkReviewVersion = "";
    /** cp order ids that are paid (only tests mark orders paid) */
    public final java.util.Set<String> superSdkPaidOrders = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private void superSdkSubmitConfig(HttpExchange ex) throws IOException {
        Map<String, String> q = superSdkQuery(ex, "app_channel_id", "version");
        if (q != null) {
            q.put("sdk_log_switch", String.valueOf(superSdkLogSwitch));
            q.put("submit", String.valueOf(q.get("version").equals(superSdkReviewVersion)));
            superSdkAnswer(ex, q);
        }
    }

    private void superSdkSdkConfig(HttpExchange ex) throws IOException {
        Map<String, String> q = superSdkQuery(ex, "sdk_id", "app_channel_id");
        if (q != null) {
            superSdkAnswer(ex, q);
        }
    }

    private void superSdkOrderQuery(HttpExchange ex) throws IOException {
        Map<String, String> q = superSdkQuery(ex, "cp_order_id", "uid");
        if (q != null) {
            q.put("status", superSdkPaidOrders.contains(q.get("cp_order_id")) ? "paid" : "unpaid");
            superSdkAnswer(ex, q);
        }
    }

    /** the query parameters, or null after answering code 1 when one of the needed is missing */
    private static Map<String, String> superSdkQuery(HttpExchange ex, String... needed) throws IOException {
        Map<String, String> q = new java.util.TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        for (String name : needed) {
            if (!q.containsKey(name)) {
                send(ex, 200, new Gson().toJson(Map.of("code", 1, "msg", "missing " + name)));
                return null;
            }
        }
        return q;
    }

    private static void superSdkAnswer(HttpExchange ex, Map<String, String> data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, new Gson().toJson(Map.of("code", 0, "data", data)));
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
