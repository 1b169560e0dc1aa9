/*
 * Two-way result callback: user info string on success, error text otherwise.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

public interface GameCallBack {
    void successCallback(String userinfo);

    void errorCallback(String errorMessage);
}
