/*
 * Checks the login screen, MainActivity, and the app start under Robolectric against AppHost's
 * GameServer. Tests type into the EditTexts and press buttons through click(), which waits for the
 * loading cover to hide. They then read either the started activity's intent or the tip text.
 * Saved users live in DBFlow's TableUser table, seeded with saveUser and read with user(). The
 * server's accounts map both seeds logins and records sign-ups. Shutting the server down mid-test
 * makes later requests fail as network errors.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.TableUser;
import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.TableUser_Table;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppHost {
    @Test
    public void sdkStartsWithTheApp() {
        // Robolectric builds the manifest's Application, so GameApplication.onCreate has run
        // before each test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // Timeouts expected on OkGo's shared client after start: 1 s connect, 2 s read, 1 s write.
        assertEquals(1000, client.connectTimeoutMillis());
        assertEquals(2000, client.readTimeoutMillis());
        assertEquals(1000, client.writeTimeoutMillis());
        // Each test starts with no saved user, so rows do not carry over between tests.
        assertTrue(SQLite.select().from(TableUser.class).queryList().isEmpty());
    }

    @Test
    public void loginScreenShowsLoadingWhileServersArePinged() throws Exception {
        // create() only, without waiting, so the ping answer has not arrived and the loading cover
        // is still up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fugu_loginView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fugu_registerView).getVisibility());
        View loading = activity.findViewById(R.id.loadingBackground);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(shows(activity.findViewById(android.R.id.content), "正在请求最优节点"));
        waitFor(() -> loading.getVisibility() != View.VISIBLE); // no answer left to come in another test
    }

    @Test
    public void gameFilesUnpackedOnFirstRunOnly() throws Exception {
        File script = new File(open().getFilesDir(), "game/main_game.js.txt");
        // open() unpacked this file; after it is deleted, a second open() must not unpack again,
        // so it stays missing.
        assertTrue(script.delete());
        open();
        assertFalse(script.exists());
    }

    @Test
    public void listsAFoldersFiles() throws Exception {
        MainActivity activity = open();
        File folder = new File(activity.getFilesDir(), "game");
        // One JSON object per file, with name and path; a missing folder gives null.
        JSONArray files = activity.getAllFiles(folder.getPath());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < files.length(); i++) {
            names.add(files.getJSONObject(i).getString("name"));
            // Each path's parent is the folder itself, so paths are full, not bare names.
            assertEquals(folder.getPath(), new File(files.getJSONObject(i).getString("path")).getParent());
        }
        // The listing names main_game.js.txt as main_game.js, so a trailing .txt is dropped;
        // exactly two names are expected.
        assertEquals(Set.of("main_game.js", "config_data."), names);
        assertNull(activity.getAllFiles(new File(folder, "none").getPath()));
    }

    @Test
    public void fastestServerChosenOnEveryLoginScreen() throws Exception {
        for (int screen = 0; screen < 2; screen++) {
            assertTrue(open().findViewById(R.id.fugu_loginBtn).hasOnClickListeners());
            // takeRequest returns the next recorded request, so two screens must have sent two
            // pings, in order.
            assertEquals("/Android/PingTest/getUnixTime", game.server.takeRequest().getPath());
        }
    }

    @Test
    public void noServerAnswersUntilATapRetries() throws Exception {
        // With nothing answering the ping, the screen shows the network-error tip.
        game.server.shutdown();
        MainActivity activity = open();
        assertTrue(shows(activity.findViewById(R.id.fugu_tips), "当前网络错误，请检测网络"));
        game = new GameServer();
        // The new server listens on its own port, hence pointAt again.
        pointAt(game.server.url("/"));
        // The first tap only retries the ping and starts nothing; the second, with a server
        // chosen, enters the game.
        assertNull(click(activity, R.id.fugu_yijianjinru));
        assertEquals(GameCanvas.class.getName(), click(activity, R.id.fugu_yijianjinru).getComponent().getClassName());
    }

    @Test
    public void lastUserFilledIn() throws Exception {
        saveUser("older", "first", 1);
        saveUser("newer", "second", 2);
        MainActivity activity = open();
        // The row with time 2 wins over time 1, and both fields come from that row.
        assertEquals("newer", text(activity, R.id.fugu_lg_username));
        assertEquals("second", text(activity, R.id.fugu_lg_password));
    }

    @Test
    public void switchesLoginAndRegisterPanels() throws Exception {
        MainActivity activity = open();
        View login = activity.findViewById(R.id.fugu_loginView);
        View register = activity.findViewById(R.id.fugu_registerView);
        // gozhuce swaps to the register panel and fanhui swaps back, each hiding the other with
        // INVISIBLE.
        activity.findViewById(R.id.fugu_gozhuce).performClick();
        assertEquals(View.INVISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, register.getVisibility());
        activity.findViewById(R.id.fugu_fanhui).performClick();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.INVISIBLE, register.getVisibility());
    }

    @Test
    public void logsInAndUpdatesTheSavedUser() throws Exception {
        game.accounts.put("hero", "secret");
        // The server accepts hero/secret while the saved row holds an old password, which a good
        // login must overwrite.
        saveUser("hero", "old", 1);
        MainActivity activity = open();
        type(activity, R.id.fugu_lg_username, "hero");
        type(activity, R.id.fugu_lg_password, "secret");
        Intent started = click(activity, R.id.fugu_loginBtn);
        assertEquals(GameCanvas.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("info").contains("\"loginName\":\"hero\""));
        // The game extra carries the chosen server's host from CenterConfig.
        assertEquals("center-host.example", started.getStringExtra("game"));
        assertEquals("secret", user("hero").pass);
    }

    @Test
    public void loginRefusals() throws Exception {
        MainActivity activity = open();
        // Refusals run in order: empty name, empty password, wrong pair, then network failure;
        // each step fills in one more field, and none starts an activity.
        assertTip(activity, R.id.fugu_loginBtn, "用户名不能为空");
        type(activity, R.id.fugu_lg_username, "hero");
        assertTip(activity, R.id.fugu_loginBtn, "密码不能为空");
        type(activity, R.id.fugu_lg_password, "wrong");
        assertTip(activity, R.id.fugu_loginBtn, "用户名或密码错误");
        game.server.shutdown();
        assertTip(activity, R.id.fugu_loginBtn, "Net Error");
        // None of these failed logins saved hero.
        assertNull(user("hero"));
    }

    @Test
    public void oneClickEntrySavesTheGuest() throws Exception {
        MainActivity activity = open();
        Intent started = click(activity, R.id.fugu_yijianjinru);
        assertEquals(GameCanvas.class.getName(), started.getComponent().getClassName());
        TableUser guest = SQLite.select().from(TableUser.class).querySingle();
        // One-click entry creates a guest on the server, and the saved password matches what the
        // server stored for that name.
        assertEquals(game.accounts.get(guest.name), guest.pass);
    }

    @Test
    public void registersOnceAName() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.fugu_gozhuce).performClick();
        type(activity, R.id.fugu_re_username, "newbie");
        type(activity, R.id.fugu_re_password, "pw");
        Intent started = click(activity, R.id.fugu_zhuce);
        assertEquals(GameCanvas.class.getName(), started.getComponent().getClassName());
        assertEquals("pw", game.accounts.get("newbie"));
        assertEquals("pw", user("newbie").pass);
        // Registering the same name again shows the taken-name tip and starts nothing.
        assertTip(activity, R.id.fugu_zhuce, "用户名已存在");
    }

    private static void saveUser(String name, String pass, long time) {
        TableUser user = new TableUser();
        user.name = name;
        user.pass = pass;
        user.time = time;
        user.insert();
    }

    private static TableUser user(String name) {
        // Gives null when no row has that name.
        return SQLite.select().from(TableUser.class).where(TableUser_Table.name.eq(name)).querySingle();
    }

    private static String text(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button, waits for the answer and gives the activity it started, if any. */
    private static Intent click(MainActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        View loading = activity.findViewById(R.id.loadingBackground);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each click
        // sees only its own start; it gives null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertTip(MainActivity activity, int id, String tip) throws InterruptedException {
        assertNull(click(activity, id));
        // shows() also checks visibility, so a hidden tip with the right text fails.
        assertTrue(shows(activity.findViewById(R.id.fugu_tips), tip));
    }
}
