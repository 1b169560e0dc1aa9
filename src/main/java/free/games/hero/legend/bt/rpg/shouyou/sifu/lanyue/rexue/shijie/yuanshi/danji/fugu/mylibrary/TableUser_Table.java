/*
 * Column handles for querying TableUser by name, and by time to find the latest user.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class TableUser_Table {
    public static final Property<String> name = new Property<>("name");
    public static final Property<Long> time = new Property<>("time");
}
