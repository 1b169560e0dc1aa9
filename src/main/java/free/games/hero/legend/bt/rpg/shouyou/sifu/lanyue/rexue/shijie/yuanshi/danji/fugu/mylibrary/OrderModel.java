/*
 * Gson-filled fields: a state code plus nested order and product IDs.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

//服务器对下单的应答
public class OrderModel {
    public int state;
    public Message message;

    public static class Message {
        public String orderId;
        public String productId;
    }
}
