/*
 * Runs the account screen shown before the game. onCreate binds the views, asks CenterSdk for a
 * server through getServer and prefills the login fields with the last user. On first launch it
 * also copies the bundled mfyx.zip asset into the files directory and unpacks it there, where
 * GameCanvas looks for locally served resources. Button handlers are wired only after getServer
 * succeeds. Login, guest entry and registration each post a TreeMap through
 * CenterSdk.postWithInfo, and on success the returned user info is stored and GameCanvas is opened
 * with it.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.CenterSdk;
import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.GameCallBack;
import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.LastUserCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zeroturnaround.zip.ZipUtil;

public class MainActivity extends AppCompatActivity {
    private View fugu_loginView;
    private View fugu_registerView;
    private View loadingBackground;
    private Button fugu_yijianjinru;
    private Button fugu_loginBtn;
    private Button fugu_gozhuce;
    private Button fugu_zhuce;
    private Button fugu_fanhui;
    private EditText fugu_lg_username;
    private EditText fugu_lg_password;
    private EditText fugu_re_username;
    private EditText fugu_re_password;
    private TextView fugu_tips;
    private LoadToast lt;
    /**
     * User info string from the last successful login, guest entry or registration; sent to
     * GameCanvas as the info extra.
     */
    private String userInfoDetail;
    /**
     * Set from model.countryServer when getServer succeeds; sent to GameCanvas as the game extra.
     */
    private String gameurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        configFuGuUI();
        getServer();
        CenterSdk.getInstance().findLastUser(new LastUserCallBack() {
            @Override
            public void centerLast(String username, String password) {
                MainActivity.this.fugu_lg_username.setText(username);
                MainActivity.this.fugu_lg_password.setText(password);
            }
        });

        // The zip is kept after unpacking, so its presence marks a finished first run and later
        // launches skip both copy and unpack; a failed copy deletes the file, so the work is
        // retried on the next launch.
        if (!new File(getFilesDir(), "/mfyx.zip").exists() && copyAssetAndWrite("mfyx.zip")) {
            ZipUtil.unpack(new File(getFilesDir(), "/mfyx.zip"), new File(getFilesDir().getAbsolutePath()));
        }
    }

    /**
     * Copies an asset into the files directory under the same name and reports success. An
     * existing file longer than 10 bytes counts as already copied, and a shorter one is
     * overwritten. On an IOException the partial file is deleted and false is returned.
     */
    private boolean copyAssetAndWrite(String fileName) {
        File file = new File(getFilesDir().getAbsolutePath(), fileName);
        try {
            if (!file.exists()) {
                if (!file.createNewFile())
                    return false;
            } else {
                if (file.length() > 10)
                    return true;
            }
            try (InputStream ins = getAssets().open(fileName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                int ch;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream; only the ch bytes actually read into the
                // 1024-byte buffer are written.
                while ((ch = ins.read(buffer)) != -1) {
                    fos.write(buffer, 0, ch);
                }
                fos.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return false;
    }

    /**
     * Walks dirPath recursively and returns one flat JSON array of {name, path} entries, one per
     * regular file, with subdirectory contents appended in place. It returns null when the
     * directory is missing or cannot be listed, and such null sub-results are skipped by the loop
     * condition.
     */
    public  JSONArray getAllFiles(final String dirPath) {
        final File file = new File(dirPath);

        if (!file.exists()) {
            return null;
        }

        final File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        final JSONArray json = new JSONArray();
        for (final File f : files) {
            if (f.isFile()) {
                final String fileName = f.getName();
                final String filePath = f.getAbsolutePath();
                // The last four characters are dropped to strip a three-letter extension with its
                // dot, so hero.png gives the name hero.
                final String baseName = fileName.substring(0, fileName.length() - 4);
                // An entry whose JSONObject fails to build is left out of the result silently.
                try {
                    final JSONObject jse = new JSONObject();
                    jse.put("name", baseName);
                    jse.put("path", filePath);
                    json.put(jse);
                } catch (final Exception e) {

                }
            } else if (f.isDirectory()) {
                // 遍历目录
                JSONArray sub = getAllFiles(f.getAbsolutePath());
                for (int i = 0; sub != null && i < sub.length(); i++) {
                    json.put(sub.opt(i));
                }
            }
        }
        return json;
    }

    private void configFuGuUI() {
        fugu_loginView = findViewById(R.id.fugu_loginView);
        fugu_registerView = findViewById(R.id.fugu_registerView);
        fugu_gozhuce = findViewById(R.id.fugu_gozhuce);
        loadingBackground = findViewById(R.id.loadingBackground);
        fugu_loginBtn = findViewById(R.id.fugu_loginBtn);
        fugu_fanhui = findViewById(R.id.fugu_fanhui);
        fugu_lg_username = findViewById(R.id.fugu_lg_username);
        fugu_lg_password = findViewById(R.id.fugu_lg_password);

        fugu_yijianjinru = findViewById(R.id.fugu_yijianjinru);
        fugu_re_username = findViewById(R.id.fugu_re_username);
        fugu_re_password = findViewById(R.id.fugu_re_password);

        fugu_zhuce = findViewById(R.id.fugu_zhuce);
        fugu_tips = findViewById(R.id.fugu_tips);

    }

    /**
     * Installs the real click handlers. It runs only after getServer succeeds and replaces the
     * retry handlers that a failed getServer puts on the login and one-click buttons; the register
     * and back buttons get handlers only here.
     */
    private void configEvent() {
        fugu_gozhuce.setOnClickListener(view -> {
            fugu_loginView.setVisibility(View.INVISIBLE);
            fugu_registerView.setVisibility(View.VISIBLE);

        });

        fugu_fanhui.setOnClickListener(view -> {
            fugu_loginView.setVisibility(View.VISIBLE);
            fugu_registerView.setVisibility(View.INVISIBLE);
        });

        fugu_loginBtn.setOnClickListener(view -> {
            if (fugu_lg_username.getText().toString().equals("")) {
                showOrHidden("用户名不能为空");
                return;
            }
            if (fugu_lg_password.getText().toString().equals("")) {
                showOrHidden("密码不能为空");
                return;
            }

            loginEvent();
        });

        fugu_yijianjinru.setOnClickListener(view -> {
            // With both fields empty this is a guest entry; if either field has text it goes
            // straight to loginEvent, without the empty-field checks the login button makes.
            if (fugu_lg_username.getText().toString().equals("") && fugu_lg_password.getText().toString().equals("")) {
                guestEvent();
            } else {
                loginEvent();
            }


        });

        fugu_zhuce.setOnClickListener(view -> {
            if (fugu_re_username.getText().toString().equals("")) {
                showOrHidden("用户名不能为空");
                return;
            }
            if (fugu_re_password.getText().toString().equals("")) {
                showOrHidden("密码不能为空");
                return;
            }

            registerEvent();

        });
    }

    /**
     * Can run repeatedly: on failure both entry buttons call it again, and on success the server
     * value is stored in gameurl before configEvent enables the screen.
     */
    public void getServer() {
        showLoading("正在请求最优节点");
        CenterSdk.getInstance().getInitSdkUrl(model -> {
            // The result is handled on the UI thread because the handler changes views.
            MainActivity.this.runOnUiThread(() -> {
                hideLoading();
                if (model == null) {
                    showOrHidden("当前网络错误，请检测网络");
                    //a tap asks again
                    fugu_loginBtn.setOnClickListener(view -> getServer());
                    fugu_yijianjinru.setOnClickListener(view -> getServer());
                } else {
                    Log.e("TAG", model.countryServer);
                    gameurl = model.countryServer;
                    //listenEvents
                    configEvent();
                }


            });


        });
    }

    private void registerEvent() {
        showLoading("正在请求网络数据");
        //Register operation
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", fugu_re_username.getText().toString());
        map.put("password", fugu_re_password.getText().toString());
        // The integer picks the request kind at each call site: 3 here, 1 in loginEvent and 2 in
        // guestEvent, whose map is empty; the TreeMap keeps the keys in sorted order.
        CenterSdk.getInstance().postWithInfo(map, 3, new GameCallBack() {
            @Override
            public void successCallback(String userinfo) {
                MainActivity.this.runOnUiThread(() -> {
                    // Stored before startChangingGame, which copies it into the intent.
                    userInfoDetail = userinfo;
                    startChangingGame();
                });
            }

            @Override
            public void errorCallback(String errorMessage) {
                hideLoading();
                showOrHidden(errorMessage);
            }
        });
    }


    private void loginEvent() {
        showLoading("正在请求网络数据");
        //Login operation
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", fugu_lg_username.getText().toString());
        map.put("password", fugu_lg_password.getText().toString());
        CenterSdk.getInstance().postWithInfo(map, 1, new GameCallBack() {
            @Override
            public void successCallback(String userinfo) {
                MainActivity.this.runOnUiThread(() -> {
                    userInfoDetail = userinfo;
                    startChangingGame();
                });
            }

            @Override
            public void errorCallback(String errorMessage) {
                hideLoading();
                showOrHidden(errorMessage);
            }
        });
    }

    private void guestEvent() {
        showLoading("正在请求网络数据");
        //One-click entry without credentials
        TreeMap<String, String> map = new TreeMap<>();

        CenterSdk.getInstance().postWithInfo(map, 2, new GameCallBack() {
            @Override
            public void successCallback(String userinfo) {
                MainActivity.this.runOnUiThread(() -> {
                    userInfoDetail = userinfo;
                    startChangingGame();
                });
            }

            @Override
            public void errorCallback(String errorMessage) {
                hideLoading();
                showOrHidden(errorMessage);
            }
        });
    }

    /**
     * Dismisses the soft keyboard first, then shows the shared toast, created on first use, over
     * the visible loading background.
     */
    private void showLoading(String title) {

        hiddenEdit();
        if (lt == null) {
            lt = new LoadToast(this);
        }
        lt.setText(title);
        lt.show();
        loadingBackground.setVisibility(View.VISIBLE);
        lt.setTranslationY(200);
    }

    private void hideLoading() {
        loadingBackground.setVisibility(View.INVISIBLE);
        lt.hide();
    }

    private void showOrHidden(String title) {
        fugu_tips.setVisibility(View.VISIBLE);
        fugu_tips.setText(title);
        Handler handler = new Handler();
        // Each call schedules its own hide, 1500 ms after the tip is shown.
        handler.postDelayed(() -> fugu_tips.setVisibility(View.INVISIBLE), 1500);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; they close the soft keyboard.
        hiddenEdit();
        return super.onTouchEvent(event);
    }

    private void hiddenEdit() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * GameCanvas reads the info extra in callLogin and passes it to the page's login callback.
     */
    private void startChangingGame() {
        hideLoading();
        Intent intent = new Intent();
        intent.setClass(this, GameCanvas.class);
        intent.putExtra("info", userInfoDetail);
        intent.putExtra("game", gameurl);
        startActivity(intent);
    }


}
