/*
 * Payment outcome: a code with a message, or the completed Play billing purchase.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import com.android.billingclient.api.Purchase;

public interface PayCallback {
    void resultBack(int code, String msg);

    void resultSuccess(Purchase purchase);
}
