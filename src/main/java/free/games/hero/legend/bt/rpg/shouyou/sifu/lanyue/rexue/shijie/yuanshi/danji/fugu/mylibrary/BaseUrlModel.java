/*
 * Holds one server to speed-test: its host name and a country label, both public and mutable.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

public class BaseUrlModel {
    public String countryServer;
    public String countryName;

    public BaseUrlModel(String countryServer, String countryName) {
        this.countryServer = countryServer;
        this.countryName = countryName;
    }
}
