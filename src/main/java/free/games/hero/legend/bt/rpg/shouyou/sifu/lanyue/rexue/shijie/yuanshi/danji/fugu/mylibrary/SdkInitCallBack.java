/*
 * Receives the result of speed-testing the configured servers.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

public interface SdkInitCallBack {
    //model 为最快的服务器；没有服务器应答时为 null
    void initSuccess(BaseUrlModel model);
}
