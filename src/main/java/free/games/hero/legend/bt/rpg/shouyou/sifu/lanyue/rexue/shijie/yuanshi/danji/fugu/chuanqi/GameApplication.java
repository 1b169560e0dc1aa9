/*
 * Starts the app-wide CenterSdk from Application.onCreate, so it is set up before any activity
 * runs, with the application as context and a config map holding only a KEY entry.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.chuanqi;

import android.app.Application;

import free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary.CenterSdk;

import java.util.HashMap;
import java.util.Map;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Map<String, String> configParams = new HashMap<>();
        configParams.put("KEY", "YOUR_APP_KEY");
        CenterSdk.getInstance().initSdk(this, configParams);
    }
}
