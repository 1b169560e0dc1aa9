/*
 * Single-field Gson target for the ping endpoint's JSON answer.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

//测速应答，message 为服务器时间
public class SpeedModel {
    public String message;
}
