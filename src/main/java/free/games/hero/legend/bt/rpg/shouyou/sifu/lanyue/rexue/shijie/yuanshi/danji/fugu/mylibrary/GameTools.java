/*
 * Holds two stateless helpers. One signs request parameters with MD5 over the sorted pairs and a
 * key. The other derives a device ID from build properties.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import android.os.Build;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GameTools {
    //签名：按参数名排序的 "k=v&" 串接上 "key=" 与密钥，取 MD5 的小写十六进制
    public static String getDigest(TreeMap<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // TreeMap iterates keys in ascending order, so the text does not depend on insertion
            // order; {b=2, a=1} with key k hashes "a=1&b=2&key=k".
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; signum 1
            // keeps the value positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    //由设备信息得出的固定设备号
    public static String getUniquePseudoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // A name-based UUID, so the same build values always give the same ID, shared by identical
        // device models.
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
