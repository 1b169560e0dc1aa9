/*
 * Hands back the saved name and password of a remembered user.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

public interface LastUserCallBack {
    void centerLast(String username, String password);
}
