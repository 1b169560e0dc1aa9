/*
 * DBFlow row for a store purchase kept on the device, keyed by order ID, until the server verifies
 * it and state becomes 1.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

//本地订单，state 0 未验证，1 已验证
public class TableOrder extends BaseModel {
    @PrimaryKey
    public String id;
    public String originalJson;
    public String productId;
    public String signature;
    public String time;
    public int state;
}
