/*
 * Plain fields parsed from the page's order JSON, as in GameTest's ORDER.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

//游戏页面传来的订单
public class PayModel {
    public String info;
    public String productId;
    public String token;
}
