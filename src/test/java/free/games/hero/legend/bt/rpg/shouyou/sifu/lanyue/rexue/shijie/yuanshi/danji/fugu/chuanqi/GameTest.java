/*
 * Checks the game screen under Robolectric. Each test logs in through MainActivity with open(),
 * then starts GameCanvas with fixed user info and a server host. The tests call the page-facing
 * methods callLogin and callPay directly, and read the result from the WebView shadow or the tip
 * text. Payments go through BillingClient from the stubs, whose static store decides whether a
 * purchase is paid. They also go through GameServer, whose payKey, orders and verified fields
 * shape and record the server side. Orders land in DBFlow's TableOrder table, which the tests
 * query.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.CenterSdk;
import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.TableOrder;
import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.TableOrder_Table;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameTest extends AppHost {
    /**
     * User info handed to GameCanvas; gameGetsTheLogin expects it passed unchanged into
     * h5_loginCallBack.
     */
    private static final String INFO = "{\"state\":\"1\",\"message\":{\"loginName\":\"hero\"}}";
    /**
     * Order JSON as the page sends it to callPay.
     */
    private static final String ORDER = "{\"info\":\"cp-1\",\"productId\":\"gold_60\",\"token\":\"t-1\"}";
    /**
     * Base URL whose requests the WebView client answers from the unpacked game files.
     */
    private static final String LOCAL = "https://wss.game-host.example/mfcdn-test/";

    @Test
    public void gameScreenLoadsTheGame() throws Exception {
        GameCanvas canvas = openGame();
        WebView web = canvas.findViewById(R.id.gameXXX);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // The canvas itself is the object exposed to page JavaScript under CYEventCenter.
        assertSame(canvas, shadowOf(web).getJavascriptInterface("CYEventCenter"));
        String url = "https://h5sdk.game-host.example/WH5/rxhj/rxhj.html?CYHWPay=1&CYBundle=com.google.fuguchuanqi&CYNativeLogin=1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View loading = canvas.findViewById(R.id.game_loadingBackground);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Robolectric's WebView loads nothing, so onPageFinished is fired by hand; it must hide
        // the loading cover.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void servesLocalGameFilesOnly() throws Exception {
        GameCanvas canvas = openGame();
        WebView web = canvas.findViewById(R.id.gameXXX);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Served even though the file on disk is game/main_game.js.txt, so the lookup tolerates
        // the case, the dash and the query string.
        byte[] script = client.shouldInterceptRequest(web, request(LOCAL + "Game/Main-Game.js?v=2")).getData().readAllBytes();
        assertEquals("console.log('local game files ready');\n", new String(script, "UTF-8"));
        // A real file just above filesDir, so the ../ request below would find something if paths
        // could leave the game folder.
        Files.write(new File(canvas.getFilesDir().getParentFile(), "outside.json").toPath(), new byte[]{'1'});
        assertNull(client.shouldInterceptRequest(web, request(LOCAL + "../outside.json")));
        // A name with no extension is not served.
        assertNull(client.shouldInterceptRequest(web, request(LOCAL + "game/main_game")));
        // A missing file gives null, which lets the WebView load the URL normally.
        assertNull(client.shouldInterceptRequest(web, request(LOCAL + "game/missing.json")));
        // A request to a different host is left alone.
        assertNull(client.shouldInterceptRequest(web, request("https://other.example/game/config_data.json")));
    }

    @Test
    public void gameGetsTheLogin() throws Exception {
        GameCanvas canvas = openGame();
        canvas.callLogin();
        // Runs whatever callLogin queued on the main thread before the evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = canvas.findViewById(R.id.gameXXX);
        assertEquals("javascript:h5_loginCallBack(" + INFO + ")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        // The store answers with no purchase by default, which the billing stub reports as
        // USER_CANCELED, so no order row is stored.
        assertEquals("支付取消", pay(openGame()));
        assertTrue(SQLite.select().from(TableOrder.class).queryList().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerified() throws Exception {
        Purchase bought = new Purchase("{\"productId\":\"gold_60\",\"purchaseToken\":\"token-1\"}", "store-signature");
        // store is static, so every flow now returns this paid purchase; finally resets it so
        // later tests get cancellations again.
        BillingClient.store = skuDetails -> List.of(bought);
        try {
            assertEquals("支付完成", pay(openGame()));
        } finally {
            BillingClient.store = skuDetails -> null;
        }
        TableOrder order = SQLite.select().from(TableOrder.class).querySingle();
        // State 1 means the server accepted the order, and GameServer records its ID in verified.
        assertEquals(1, order.state);
        assertEquals("gold_60", order.productId);
        assertTrue(game.verified.contains(order.id));
    }

    @Test
    public void payRefusals() throws Exception {
        GameCanvas canvas = openGame();
        // With payKey changed the signatures no longer match, so the payment ends with the
        // signature-error tip.
        game.payKey = "another key";
        assertEquals("签名验证错误", pay(canvas));
        // With the server down, the same canvas reports a network error.
        game.server.shutdown();
        assertEquals("网络错误", pay(canvas));
    }

    @Test
    public void pendingOrderResentOnceAServerIsChosen() throws Exception {
        TableOrder order = new TableOrder();
        order.id = "order-1";
        order.productId = "gold_60";
        order.originalJson = "%7B%7D";
        order.signature = "store-signature";
        order.time = "1";
        // A stored order left at state 0 and known to the server stands for a purchase whose
        // verification never went through.
        order.insert();
        game.orders.put(order.id, order.productId);
        CenterSdk.getInstance().initSdk(RuntimeEnvironment.getApplication(), Map.of("KEY", "YOUR_APP_KEY"));
        // pointAt is repeated after initSdk so requests still reach the test server.
        pointAt(game.server.url("/"));
        open();
        // The resend runs asynchronously after a server is chosen, so the test polls the row until
        // state is 1.
        waitFor(() -> SQLite.select().from(TableOrder.class).where(TableOrder_Table.id.eq("order-1")).querySingle().state == 1);
        assertTrue(game.verified.contains("order-1"));
    }

    private static GameCanvas openGame() throws InterruptedException {
        MainActivity main = open();
        // These are the info and game extras that MainActivity passes after login, as LoginTest
        // checks.
        Intent intent = new Intent(main, GameCanvas.class).putExtra("info", INFO).putExtra("game", "center-host.example");
        return Robolectric.buildActivity(GameCanvas.class, intent).setup().get();
    }

    /** Pays as the game page does and gives the tip it ends with. */
    private static String pay(GameCanvas canvas) throws InterruptedException {
        canvas.callPay(ORDER);
        View loading = canvas.findViewById(R.id.game_loadingBackground);
        // The loading cover hides once the pay flow ends, whatever the result.
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        return ((android.widget.TextView) canvas.findViewById(R.id.fugu_game_tips)).getText().toString();
    }

    private static WebResourceRequest request(String url) {
        // WebResourceRequest is an interface, and this proxy answers every method with the URI,
        // which works as long as the client only calls getUrl.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
