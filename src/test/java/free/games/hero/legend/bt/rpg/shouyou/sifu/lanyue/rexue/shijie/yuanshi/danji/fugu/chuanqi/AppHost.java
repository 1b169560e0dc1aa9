package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the app under Robolectric against the stand-in game server, as the start and the tests do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected GameServer game;

    @Before
    public void startServer() throws Exception {
        game = new GameServer();
        pointAt(game.server.url("/"));
    }

    @After
    public void stopServer() throws Exception {
        game.server.shutdown();
    }

    /** Opens the login screen as the launcher does and waits until the servers have been pinged. */
    protected static MainActivity open() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View loading = activity.findViewById(R.id.loadingBackground);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Sends each of OkGo's requests to the given server, path and query kept. */
    protected static void pointAt(HttpUrl server) {
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme("http").host(server.host()).port(server.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build());
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the view, or a view inside it, is set visible with this text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
