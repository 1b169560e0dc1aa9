/*
 * Stand-in for the game's server (not rebuilt here), on okhttp's MockWebServer at the loopback
 * address: it answers the app's calls from what each request carries, with accounts and orders kept
 * in memory, and checks each request's sign with GameTools.getDigest and the app's keys.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import com.google.gson.Gson;

import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.GameTools;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GameServer extends Dispatcher {
    final MockWebServer server = new MockWebServer();
    String appKey = "YOUR_APP_KEY"; // the KEY that GameApplication hands to the SDK
    String payKey = "YOUR_SIGN_KEY"; // the key that CenterSdk signs payments with
    final Map<String, String> accounts = new ConcurrentHashMap<>();
    final Map<String, String> orders = new ConcurrentHashMap<>(); // orderId -> productId
    final Set<String> verified = ConcurrentHashMap.newKeySet();

    public GameServer() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/Android/PingTest/getUnixTime")) {
            return json(Map.of("message", System.currentTimeMillis() / 1000));
        }
        HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : form.queryParameterNames()) {
            params.put(name, form.queryParameter(name));
        }
        String sign = params.remove("sign");
        if (!GameTools.getDigest(params, path.startsWith("/Home/") ? appKey : payKey).equals(sign)) {
            if (path.startsWith("/Home/")) {
                return refuse("签名错误");
            }
            return path.equals("/pay.php") ? new MockResponse().setResponseCode(403) : json(Map.of("state", 0));
        }
        String name = params.get("username");
        String password = params.get("password");
        switch (path) {
            case "/Home/Login/postRegister":
                return accounts.putIfAbsent(name, password) == null ? account(name, null) : refuse("用户名已存在");
            case "/Home/Login/login":
                return password.equals(accounts.get(name)) ? account(name, null) : refuse("用户名或密码错误");
            case "/Home/Login/getName":
                name = "guest" + (accounts.size() + 1);
                password = UUID.randomUUID().toString().substring(0, 8);
                accounts.put(name, password);
                return account(name, password);
            case "/Android/Google/pay":
                String orderId = UUID.randomUUID().toString();
                orders.put(orderId, params.get("productId"));
                return json(Map.of("state", 1, "message", Map.of("orderId", orderId, "productId", params.get("productId"))));
            case "/pay.php":
                if (!params.get("productId").equals(orders.get(params.get("orderId")))) {
                    return new MockResponse().setResponseCode(404);
                }
                verified.add(params.get("orderId"));
                return json(Map.of("state", 1));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse account(String name, String password) {
        Map<String, String> message = new TreeMap<>(Map.of("loginName", name, "uid", String.valueOf(name.hashCode())));
        if (password != null) {
            message.put("password", password);
        }
        return json(Map.of("state", "1", "message", message));
    }

    private MockResponse refuse(String reason) {
        return json(Map.of("state", "0", "message", reason));
    }

    private MockResponse json(Map<String, ?> body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new Gson().toJson(body));
    }
}
