/*
 * Runs a game SDK: initSdk sets up the local database and a shared OkGo client, and getInitSdkUrl
 * pings every configured server and keeps the fastest as initModel. Login, payment and realGame
 * then build their URLs from that server. Payment is a chain: request an order, hand its product
 * id to GooglePlay, save the purchase locally with state 0, post it for verification and set state
 * 1 on success. Login posts also save the credentials with a timestamp so findLastUser can return
 * the newest. initSdk and a successful getInitSdkUrl must come first, because the later calls read
 * configParams and initModel.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CenterSdk {

private static CenterSdk centerSdk;
private static GooglePlay googlePlay;
private static int answeredCount = 0;
private SdkInitCallBack initCallBack;

private BaseUrlModel initModel;

private PayCallback payCallback;

/**
 * The first call also creates the one GooglePlay instance that initGoogleConfig and payWithOrder
 * share.
 */
public static CenterSdk getInstance() {
    if (centerSdk == null) {
        centerSdk = new CenterSdk();
        googlePlay = new GooglePlay();
    }
    return centerSdk;
}
private String TAG = "CenterSdk";

/**
 * 9999 means no server has answered yet, and initCount checks for it. A ping answered in 120 ms
 * sets it to 120, so only a faster server can replace initModel after that.
 */
private long fastestTime = 9999;

//首先数据库操作，并且初始化整个SDK
private Map<String, String> configParams;
private String signKey = "YOUR_SIGN_KEY";
/**
 * configParams supplies the "KEY" entry that signs postWithInfo. The 1 s connect and 2 s read
 * timeouts, with zero retries, make a slow server fail the ping race instead of being retried.
 */
public void initSdk(Application application, Map<String, String> configParams) {
    Log.e(TAG, "initSdk");
    //初始化数据库
    FlowManager.init(application);
    OkGo.getInstance().init(application);
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .readTimeout(2, TimeUnit.SECONDS)//读取超时
            .connectTimeout(1, TimeUnit.SECONDS)//连接超时
            .writeTimeout(1, TimeUnit.SECONDS);//写入超时
    OkGo.getInstance().setOkHttpClient(builder.build());
    OkGo.getInstance().setRetryCount(0);
    this.configParams = configParams;
}

public void initGoogleConfig(Context context) {
    googlePlay.initGoogleConfig(context);
}

/**
 * str is JSON read into PayModel. Progress is reported through resultBack with state 1, and
 * failures with state 0.
 */
public void payWithOrder(String str, PayCallback callback) {
    payCallback = callback;
    payModel = new Gson().fromJson(str, PayModel.class);
    // A TreeMap keeps its keys sorted, so getDigest always receives the entries in alphabetical
    // key order.
    TreeMap<String, String> params = new TreeMap<>();
    params.put("CPsendInfo", payModel.info);
    params.put("bundle", "com.google.fuguchuanqi");
    params.put("productId", payModel.productId);
    params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    params.put("token", payModel.token);
    // The digest covers the five entries put before it. The sign entry itself is added only after
    // it is computed.
    params.put("sign", GameTools.getDigest(params, signKey));

    String url = "https://lt." + initModel.countryServer + "/Android/Google/pay";
    callback.resultBack(1, "正在请求订单");
    OkGo.<String>post(url)
            .tag(this)
            .params(params)
            .execute(new JsonCallback() {
                @Override
                public void onSuccess(Response response) {
                    String data = response.body().toString();
                    OrderModel orderModel = new Gson().fromJson(data, OrderModel.class);
                    // A server state of 0 means it rejected the signature. No store purchase is
                    // started in that case.
                    if (orderModel.state == 0) {
                        payCallback.resultBack(0, "签名验证错误");
                    } else {
                        //正常处理下一步支付流程
                        callback.resultBack(1, "正在请求Google支付");
                        // Progress from the store is passed straight on. A completed purchase goes
                        // to verifyOrder, which delivers the final result through payCallback.
                        googlePlay.payingWithGoogle(orderModel.message.productId, new PayCallback() {
                            @Override
                            public void resultBack(int state, String message) {
                               callback.resultBack(state, message);
                            }

                            @Override
                            public void resultSuccess(Purchase obj) {
                               callback.resultBack(1, "正在验证订单");
                                verifyOrder(obj, orderModel);
                            }
                        });
                    }
                }

                @Override
                public void onError(Response response) {
                    super.onError(response);
                    payCallback.resultBack(0, "网络错误");
                }
            });
}

/**
 * The order is saved locally with state 0 before the post. If verification fails, the row stays
 * for reVerifyOrdersWithServer to resend. If URL encoding throws, the originalJson entry is simply
 * absent.
 */
private void verifyOrder(Purchase purchase, OrderModel orderModel) {
    TreeMap<String, String> treeMap = new TreeMap<>();
    treeMap.put("orderId", orderModel.message.orderId);
    treeMap.put("bundle", "com.google.fuguchuanqi");
    try {
        treeMap.put("originalJson", URLEncoder.encode(purchase.getOriginalJson(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    treeMap.put("productId", orderModel.message.productId);
    treeMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    treeMap.put("signature", purchase.getSignature());
    treeMap.put("sign", GameTools.getDigest(treeMap, signKey));

    addOrderData(treeMap);

    String countryServer = initModel.countryServer;
    String countryName = initModel.countryName;
    // When the chosen server's country is china, the fixed host string is used instead of that
    // server.
    if (countryName == "china") {
        countryServer = "center-host.example";
    }
    String url = "https://sdk." + countryServer + "/pay.php?v=1";
    OkGo.<String>post(url)
            .params(treeMap)
            .execute(new JsonCallback() {
                @Override
                public void onSuccess(Response response) {
                    //支付验证成功，更新数据库的订单
                    updateOrder(orderModel.message.orderId);
                    payCallback.resultSuccess(purchase);
                }

                @Override
                public void onError(Response response) {
                    super.onError(response);
                    // A null purchase tells the caller that verification did not complete.
                    payCallback.resultSuccess(null);
                }
            });
}

/**
 * Resends every row still at state 0. It signs the stored time rather than the current time, so
 * the map matches the values first sent. A success sets that row to 1, and an error leaves it at 0
 * for the next run. It is called from initCount once a server is chosen.
 */
public void reVerifyOrdersWithServer() {
    List<TableOrder> orderList = SQLite.select()
            .from(TableOrder.class)
            .where(TableOrder_Table.state.eq(0))
            .queryList();

    for (TableOrder order : orderList) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("bundle", "com.google.fuguchuanqi");
        treeMap.put("orderId", order.id);
        treeMap.put("time", order.time);
        treeMap.put("productId", order.productId);
        treeMap.put("originalJson", order.originalJson);
        treeMap.put("signature", order.signature);
        treeMap.put("sign", GameTools.getDigest(treeMap, signKey));
        String countryServer = initModel.countryServer;
        String countryName = initModel.countryName;
        if (countryName == "china") {
            countryServer = "center-host.example";
        }
        String url = "https://sdk." + countryServer + "/pay.php?v=1";
        OkGo.<String>post(url)
                .params(treeMap)
                .execute(new JsonCallback() {

                    @Override
                    public void onSuccess(Response response) {
                        updateOrder(order.id);
                    }

                    @Override
                    public void onError(Response response) {
                        super.onError(response);
                    }
                });
    }


}

private void addOrderData(TreeMap<String, String> treeMap) {
    TableOrder order = new TableOrder();
    order.id = treeMap.get("orderId");
    // originalJson is stored already URL-encoded, so a resend posts the same encoded text.
    order.originalJson = treeMap.get("originalJson");
    order.productId = treeMap.get("productId");
    order.signature = treeMap.get("signature");
    order.time = treeMap.get("time");
    order.state = 0;
    order.insert();
}

/**
 * If no row has this id, nothing changes.
 */
private void updateOrder(String orderID) {
    TableOrder order = SQLite.select()
            .from(TableOrder.class)
            .where(TableOrder_Table.id.eq(orderID))
            .querySingle();
    if (order != null) {
        order.state = 1;
        order.update();
    }
}

/**
 * Resets the race state, then starts one thread per configured server. Each thread only enqueues
 * an asynchronous OkGo request.
 */
public void getInitSdkUrl(SdkInitCallBack callBack) {
    initCallBack = callBack;
    answeredCount = 0;
    fastestTime = 9999;
    List<BaseUrlModel> list = CenterConfig.baseUrlConfig();
    for (BaseUrlModel config : list) {
       new Thread(new Runnable() {
            @Override
            public void run() {
                requestServer(config);
            }
        }).start();
    }
}

/**
 * The time runs from just before the request to the success callback. For example, an answer after
 * 80 ms beats a current fastestTime of 150, so this config becomes initModel. An error still
 * counts toward answeredCount.
 */
private void requestServer(BaseUrlModel config) {
    long time = System.currentTimeMillis();
    String url = "https://lt." + config.countryServer + "/Android/PingTest/getUnixTime";
    OkGo.<SpeedModel>get(url)
            .tag(this)
            .execute(new JsonCallback<SpeedModel>(SpeedModel.class) {
                @Override
                public void onSuccess(Response<SpeedModel> response) {

                                Log.e("TAG",  response.body().message);
                    if (System.currentTimeMillis() - time < fastestTime) {
                        initModel = config;
                        fastestTime = System.currentTimeMillis() - time;
                    }
                    initCount();
                }

                @Override
                public void onError(Response<SpeedModel> response) {
                    super.onError(response);
                    initCount();
                }
            });

}

/**
 * type: 1 登录
 * type: 2 游客登录
 * type: 3 注册
 */
public void postWithInfo(TreeMap<String, String> treeMap, int type, GameCallBack callBack) {

    // Adds the common fields and a timestamp, then signs the whole map, including the caller's
    // entries, with configParams' "KEY". A type outside 1–3 leaves the URL as the bare server.
    treeMap.put("appid", "YOUR_APP_ID");
    treeMap.put("currentAppBuild", "YOUR_APP_ID");
    treeMap.put("currentDeviceIdfa", "");
    treeMap.put("deviceId", GameTools.getUniquePseudoID());
    treeMap.put("eventType", "1");
    treeMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    treeMap.put("sign", GameTools.getDigest(treeMap, configParams.get("KEY")));

    String url = "https://lt." + initModel.countryServer;
    switch (type) {
        case 1:
            url = url + "/Home/Login/login";
            break;
        case 2:
            url = url + "/Home/Login/getName";
            break;
        case 3:
            url = url + "/Home/Login/postRegister";
            break;
    }

        Log.e("TAG", url);
    OkGo.<String>post(url)
            .tag(this)
            .params(treeMap)
            .execute(new JsonCallback() {
                @Override
                public void onSuccess(Response response) {
                    String data = response.body().toString();
                    Map map = new Gson().fromJson(data, Map.class);
                    // The server's state is compared with the string "0". Anything else is treated
                    // as success.
                    if (map.get("state").equals("0")) {
                        callBack.errorCallback(map.get("message").toString());
                    } else {
                        Map map2 = (Map) map.get("message");
                        // Types 1 and 3 save the username and password that were sent. Type 2
                        // saves the loginName and password that the server returned.
                        if (type == 1) {
                            findUser(treeMap.get("username"), treeMap.get("password"));
                        } else if (type == 2) {
                            findUser((String) map2.get("loginName"), (String) map2.get("password"));
                        }else if(type == 3){
                            findUser(treeMap.get("username"), treeMap.get("password"));
                        }
                        callBack.successCallback(data);
                    }
                }

                @Override
                public void onError(Response response) {
                    super.onError(response);
                    callBack.errorCallback("Net Error");
                }
            });

}

//如果成功，需要手动返回最新的用户
public void findLastUser(LastUserCallBack back) {
    // Sorts by time descending, so the most recently saved user is returned. The callback is not
    // called when the table is empty.
    TableUser user = SQLite.select()
            .from(TableUser.class)
            .orderBy(TableUser_Table.time, false)
            .querySingle();
    if (user != null) {
        back.centerLast(user.name, user.pass);
    }
}

//需要判断一下，如果从数据库获取到的用户是空，需要插入，否则就需要更新用户
private void findUser(String name, String pass) {
    // Upserts by name: a new name adds a row, and a known name gets its password and time
    // refreshed.
    TableUser user = SQLite.select()
            .from(TableUser.class)
            .where(TableUser_Table.name.eq(name))
            .querySingle();
    if (user == null) {
        TableUser user2 = new TableUser();
        user2.name = name;
        user2.pass = pass;
        user2.time = System.currentTimeMillis();
        user2.insert();
    } else {
        user.pass = pass;
        user.time = System.currentTimeMillis();
        user.update();
    }
}

public String realGame(String url) {
    // Replaces each occurrence of the fixed host string in url with the chosen server's host.
    return url.replace("center-host.example", initModel.countryServer);
}

private PayModel payModel;
private void initCount() {
    answeredCount = answeredCount + 1;
    // Runs once every configured server has answered, whether it succeeded or failed. If
    // fastestTime is still 9999, no server succeeded, and initSuccess receives null.
    if (answeredCount == CenterConfig.baseUrlConfig().size()) {
        if (fastestTime != 9999) {
            reVerifyOrdersWithServer();
            initCallBack.initSuccess(initModel);
        }else{
            initCallBack.initSuccess(null);
        }
    }
}

}
