/*
 * Loads JSON either over HTTP through one shared OkHttp client or from an app asset, then turns it
 * into item lists. Both loaders return null on failure instead of throwing, so callers must check
 * for null before handing the object to a parser. getJsonData and getJsonGridData read the array
 * under "products". getJsonDataTwo instead treats every top-level key as a category and wraps each
 * category's ProductTwo list in a Snap added to one TwoSnapAdapter. Each parser throws
 * JSONException when a required key is absent or has the wrong type.
 */
package kr.talrero.zyraqw.util;

import android.content.Context;
import android.view.Gravity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.talrero.zyraqw.adapter.TwoSnapAdapter;
import kr.talrero.zyraqw.items.HomeItem;
import kr.talrero.zyraqw.items.MoreItem;
import kr.talrero.zyraqw.items.ProductOne;
import kr.talrero.zyraqw.items.ProductOneGrid;
import kr.talrero.zyraqw.items.ProductTwo;
import kr.talrero.zyraqw.items.Snap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    private static final String TAG_PRODUCTS = "products";
    public static final String KEY_TITLE = "a_title";
    public static final String KEY_DESC = "b_desc";
    private static final String KEY_IMAGE_GRID = "b_image";
    public static final String KEY_IMAGE = "c_image";
    private static final String KEY_VID = "e_video";
    private static final String KEY_URL_GRID = "c_url";
    public static final String KEY_PACK = "d_pack";
    private static final String KEY_HTML = "d_html";
    /**
     * A single static client serves every request, so OkHttp can reuse pooled connections.
     * Connecting and writing time out after 10 seconds, reading after 30.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    public static JSONObject getJSONObject(String url, String userAgent) {
        JSONObject obj = null;
        try {
            Request request;
            // With a null user agent the request keeps OkHttp's default header. Otherwise the
            // given value is set as the User-Agent.
            if (userAgent == null) request = new Request.Builder().url(url).build();
            else request = new Request.Builder().url(url).header("User-Agent", userAgent).build();
            Response response = client.newCall(request).execute();
            // A non-2xx response is closed and yields null. For a successful one, body().string()
            // reads the body and closes it. Any network or JSON parsing error is caught and also
            // yields null.
            if (response.isSuccessful()) obj = new JSONObject(response.body().string());
            else response.close();
        } catch (Exception ignored) {}
        return obj;
    }
    public static JSONObject getJSONObject(Context ctx, String assets) {
        try {
            InputStream is = ctx.getAssets().open(assets);
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);is.close();
            String json = new String(buffer, "UTF-8");
            return new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    public static List<HomeItem> getJsonData(JSONObject jsonObject) throws JSONException {
        List<HomeItem> products = new ArrayList<>();
        // If the "products" key is absent, this throws and the whole parse fails. An empty array
        // gives an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray(TAG_PRODUCTS);
        for (int pos = 0; pos < jsonArray.length(); pos++) {
            JSONObject productObj = jsonArray.getJSONObject(pos);
            // Every field is required, because getString and getBoolean throw on a missing key. So
            // one incomplete entry aborts the entire list.
            products.add(new ProductOne(productObj.getString(KEY_TITLE), productObj.getString(KEY_DESC),
                    productObj.getString(KEY_IMAGE), productObj.getString(KEY_HTML), productObj.getBoolean(KEY_VID)));
        }
        return products;
    }
    public static List<ProductOneGrid> getJsonGridData(JSONObject jsonObject) throws JSONException {
        List<ProductOneGrid> products = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray(TAG_PRODUCTS);
        for (int pos = 0; pos < jsonArray.length(); pos++) {
            JSONObject productObj = jsonArray.getJSONObject(pos);
            // Grid entries read the image and link from b_image and c_url, not from the keys the
            // home entries use.
            products.add(new ProductOneGrid(productObj.getString(KEY_TITLE),
                    productObj.getString(KEY_IMAGE_GRID), productObj.getString(KEY_URL_GRID)));
        }

        return products;
    }
    public static TwoSnapAdapter getJsonDataTwo(JSONObject jsonObject) throws JSONException {
        TwoSnapAdapter snapAdapter = new TwoSnapAdapter();
        // An empty object skips the loop. That matters because names() returns null when there are
        // no keys. Otherwise pos walks names() once for each key.
        for (int pos = 0; pos < jsonObject.length(); pos++){
            List<MoreItem> products = new ArrayList<>();
            String cat = jsonObject.names().getString(pos);
            // Each category's value must be an array, or getJSONArray throws.
            JSONArray jsonArray = jsonObject.getJSONArray(cat);
            for (int oPos = 0; oPos < jsonArray.length(); oPos++){
                JSONObject productObj = jsonArray.getJSONObject(oPos);
                products.add(new ProductTwo(productObj.getString(KEY_TITLE), productObj.getString(KEY_DESC),
                        productObj.getString(KEY_IMAGE), productObj.getString(KEY_PACK)));
            }

            // Each category becomes one Snap, built with Gravity.END, the category name and that
            // category's list.
            snapAdapter.addSnap(new Snap(Gravity.END, cat, products));
        }

        return snapAdapter;
    }
}
