/*
 * Turns an OkGo HTTP response into the callback's type: Gson parses the body into the given class,
 * or the raw body text is returned when no class was given.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

//有类型时用 Gson 解析应答，没有类型时返回应答的文本
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Class<T> type;

    public JsonCallback() {
    }

    public JsonCallback(Class<T> type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Exception {
        String text = response.body().string();
        // With the no-argument constructor the text is cast unchecked, so T must then be String.
        return type == null ? (T) text : new Gson().fromJson(text, type);
    }
}
