/*
 * Lists the servers to speed-test, currently one fixed host labelled china, in an immutable
 * single-item list.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import java.util.Collections;
import java.util.List;

public class CenterConfig {
    //需要测速的服务器
    public static List<BaseUrlModel> baseUrlConfig() {
        return Collections.singletonList(new BaseUrlModel("center-host.example", "china"));
    }
}
