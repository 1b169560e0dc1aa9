/*
 * Hosts the H5 game in a full-screen WebView and bridges it to native login and payment. onCreate
 * binds the views, then gameSetting configures the WebView and installs a client that answers
 * matching resource requests from files in the app's files directory. It then loads the game URL
 * and shows a loading toast, which onPageFinished later hides. The page calls back through the
 * CYEventCenter interface: callLogin hands it the user info from the launching Intent, and callPay
 * runs a payment through CenterSdk and reports the outcome with the loading toast and a timed tip.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.CenterSdk;
import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.PayCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

public class GameCanvas extends AppCompatActivity {
    private WebView gameCenter;
    private View loadingBackground;
    private TextView fugu_game_tips;
    private  LoadToast lt;
    /**
     * Passed through CenterSdk.realGame before loading, so the page actually loaded is whatever
     * that call returns for this string.
     */
    private String gameUrl = "https://h5sdk.game-host.example/WH5/rxhj/rxhj.html?CYHWPay=1&CYBundle=com.google.fuguchuanqi&CYNativeLogin=1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // configUI must run before gameSetting, which dereferences gameCenter; initPlay comes
        // last, after the page load has already been started.
        configUI();
        gameSetting();

        initPlay();
    }

    private void initPlay() {
        CenterSdk.getInstance().initGoogleConfig(this);
    }


    private void configUI() {
        gameCenter = findViewById(R.id.gameXXX);

        loadingBackground = findViewById(R.id.game_loadingBackground);
        fugu_game_tips = findViewById(R.id.fugu_game_tips);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void gameSetting() {

        WebSettings settings = gameCenter.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        // Exposes this activity's @JavascriptInterface methods, callLogin and callPay, to page
        // scripts as the global object CYEventCenter.
        gameCenter.addJavascriptInterface(GameCanvas.this, "CYEventCenter");

        gameCenter.setWebChromeClient(new WebChromeClient() {

        });


        gameCenter.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is revealed and the overlay removed only once the main page
                // finishes; hideLoading relies on the toast that showLoading created at the end of
                // gameSetting.
                view.setVisibility(View.VISIBLE);
                hideLoading();
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Only requests under the mfcdn-test prefix are answered locally; returning null
                // for anything else lets the WebView fetch it from the network as usual.
                if (request.getUrl().toString().contains("https://" + "wss.game-host.example/mfcdn-test/")) {
                    Log.e("请求地址","捕获到网址");
                    String url = ("https://" + "wss.game-host.example/mfcdn-test/");
                    // The part after the prefix, minus any query, names the local file: for
                    // .../mfcdn-test/Res/Main-UI.js?v=3, center is Res/Main-UI.js, which the steps
                    // below turn into res/main_ui.js.txt by adding .txt, lowercasing and replacing
                    // hyphens.
                    String center = request.getUrl().toString().substring(url.length());
                    if (center.contains("?")) {
                        int i = center.indexOf("?");
                        center = center.substring(0,i);
                    }
                    // Names with no dot at all have no suffix to type them by, so they fall back
                    // to the network.
                    if (!center.contains(".")) {
                        return null;
                    } else {
                        String suffix = center.substring(center.lastIndexOf("."));

                        if (suffix.equals(".js")) {
                            center += ".txt";
                        }

                        Log.e("center", center);
                        //连字符换成下划线
                        String replace = center.toLowerCase().replace("-", "_");
                        try {
                            File file = new File(getFilesDir() + "/" + replace);
                            String basePath = getFilesDir().getCanonicalPath() + File.separator;
                            // Canonical paths resolve any ../ segments, so a name that would land
                            // outside the files directory is refused and left to the network.
                            if (!file.getCanonicalPath().startsWith(basePath)) {
                                return null;
                            }
                            //加载资源
                            FileInputStream inputStream = new FileInputStream(file);
                            // The permissive CORS and timing headers let page scripts read these
                            // locally served responses as cross-origin content.
                            Map<String, String> header = new HashMap<>();
                            header.put("Access-Control-Allow-Headers", "X-Requested-With");
                            header.put("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
                            header.put("Access-Control-Allow-Origin", "*");
                            header.put("Timing-Allow-Origin", "*");
                            // The type is guessed from the stored name, which for .js ends in
                            // .txt; that is why the .js check comes first and forces
                            // application/javascript, while an unknown type defaults to JSON.
                            String type = URLConnection.guessContentTypeFromName(replace);
                            if (suffix.equals(".js")) {
                                header.put("Content-Type", "application/javascript");
                            } else if (suffix.equals(".json") || type == null) {
                                header.put("Content-Type", "application/json");
                            } else {
                                header.put("Content-Type", type);
                            }

                            return new WebResourceResponse(header.get("Content-Type"), "utf-8", 200, "OK", header, inputStream);
                        } catch (IOException e) {

                            // A missing file raises FileNotFoundException, an IOException, so a
                            // resource absent from the files directory also falls back to the
                            // network.
                            Log.e(replace, "网址错误");
                            return null;
                        }
                    }


                } else {
                    return null;
                }


            }
        });


        Log.e("TAG", CenterSdk.getInstance().realGame(gameUrl));
        gameCenter.loadUrl(CenterSdk.getInstance().realGame(gameUrl));
        showLoading("正在请求游戏信息");


    }


    /**
     * Bridge methods are invoked off the UI thread, so the WebView is touched only inside
     * runOnUiThread. The info extra is spliced unquoted into the call, so it must already be a
     * valid JavaScript expression such as a JSON object. evaluateJavascript needs API 19.
     */
    @JavascriptInterface
    public void callLogin() {

        runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                gameCenter.evaluateJavascript("javascript:h5_loginCallBack(" + this.getIntent().getStringExtra("info") + ")", null);
            }
        });

    }

    @JavascriptInterface
    public void callPay(String payOrder) {
        // Start the local payment and show its result
        runOnUiThread(() -> {
            // The loading toast stays up while CenterSdk handles the order, until one of the
            // callbacks below reports back.
            showLoading("正在请求支付");
            CenterSdk.getInstance().payWithOrder(payOrder, new PayCallback() {
                @Override
                public void resultSuccess(Purchase purchase) {

                    GameCanvas.this.runOnUiThread(() -> {
                        hideLoading();
                        showOrHidden("支付完成");
                    });
                }

                @Override
                public void resultBack(int code, String msg) {

                    Log.e("TAG",msg);
                    GameCanvas.this.runOnUiThread(() -> {
                        // Code 0 ends the wait and shows msg as a tip; any other code leaves the
                        // overlay shown with msg as the toast text.
                        if (code == 0) {
                            hideLoading();
                            showOrHidden(msg);
                        } else {
                            showLoading(msg);
                        }
                    });
                }
            });
        });

    }

    /**
     * Creates the toast on first use and reuses it afterwards; hideLoading needs this to have run
     * at least once.
     */
    final void showLoading(String text) {
        if (lt == null) {
            lt = new LoadToast(this);
        }
        lt.setText(text);
        lt.show();
        loadingBackground.setVisibility(View.VISIBLE);
        lt.setTranslationY(200);
    }
    final void hideLoading()  {
        loadingBackground.setVisibility(View.INVISIBLE);
        lt.hide();
    }

    final void showOrHidden(String text) {
        fugu_game_tips.setVisibility(View.VISIBLE);
        fugu_game_tips.setText(text);
        // new Handler() binds to the calling thread's looper, so this is called on the UI thread;
        // each call schedules its own hide 3000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(() -> fugu_game_tips.setVisibility(View.INVISIBLE),3000);
    }
}
