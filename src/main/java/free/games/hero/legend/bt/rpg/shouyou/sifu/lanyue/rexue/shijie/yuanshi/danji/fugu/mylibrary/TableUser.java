/*
 * DBFlow row per user name; the row with the largest time is filled in as the last user.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

//登录过的用户
public class TableUser extends BaseModel {
    @PrimaryKey
    public String name;
    public String pass;
    public long time;
}
