/*
 * Column handles for DBFlow queries on TableOrder, such as id.eq("order-1") to select one row.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class TableOrder_Table {
    public static final Property<String> id = new Property<>("id");
    public static final Property<Integer> state = new Property<>("state");
}
