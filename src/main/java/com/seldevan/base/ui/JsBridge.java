/*
 * Receives calls from page JavaScript and turns them into Java callbacks. onAppFunc parses a JSON
 * envelope with an action name and a nested JSON para string, then hands both to the subclass's
 * handleAction. show parses page markup with Jsoup, reads a JSON menu list from the element with
 * id rightmenu and passes it to JsCallback.onMenuLoaded. The CMD_ constants are string action
 * names for comparison with cmd.
 */
package com.seldevan.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.bean.user.MenuInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class JsBridge {
    public static final String CMD_BUYCZS = "cmd_buyczs";
    public static final String CMD_SHOWCZS = "cmd_showczs";
    public static final String CMD_CALLQQ = "cmd_callQQ";
    public static final String CMD_MORE = "cmd_more";
    public static final String CMD_OPENWIN = "cmd_openwin";
    public static final String CMD_CZSDESC = "cmd_czsdesc";
    public static final String CMD_CZSLIST = "cmd_czslist";
    public static final String CMD_ADDDYNA = "cmd_adddyna";
    public static final String CMD_SHARE = "cmd_share";
    public static final String CMD_DISPTIP = "cmd_disptip";
    public static final String CMD_TEACHER_ORDER = "cmd_teacherOrder";

    public static final String CMD_INTOQJ = "cmd_intoqj";
    public static final String CMD_DELQJ = "cmd_delqj";
    public static final String CMD_GENERAL = "cmd_general";
    public static final String CMD_CLOSEWIN = "cmd_closewin";
    public static final String CMD_INTOFUTURE = "cmd_intofuture";
    public static final String CMD_DISPSHARE = "cmd_dispshare";
    public static final String CMD_DIALUP = "cmd_dialup";

    public Context context;
    public JsCallback callback;


    public JsBridge(Context context) {
        this.context = context;
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }

    /**
     * Example: action "cmd_share" with para "{"x":1}" gives cmd "cmd_share", jsonData as that
     * inner text and json parsed from it. A missing or empty para means handleAction is never
     * called, even with a valid action; malformed JSON is caught and only logged.
     */
    @JavascriptInterface
    public void onAppFunc(String data) {

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                String cmd = "";
                String jsonData = "";
                JSONObject json = null;

                if (null != obj) {
                    cmd = obj.optString("action", "");
                    jsonData = obj.optString("para", "");
                }

                if (!TextUtils.isEmpty(jsonData)) {
                    json = new JSONObject(jsonData);
                }

                if (null != json) {
                    handleAction(cmd, jsonData, json);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only with a parsed para; jsonData is the same content as raw text. It runs on the
     * thread the WebView uses for JavaScript interface calls, not the UI thread.
     */
    public abstract void handleAction(String cmd, String jsonData, JSONObject json);

    /**
     * Called from the page-finished script in WebViewConfigurer with the page markup. A page
     * without a rightmenu element reports null; otherwise its value must be a JSON array of
     * MenuInfo. Parse errors are logged and the callback is skipped.
     */
    @JavascriptInterface
    public void show(String htmlContent) {

        Gson gson = VolleyRequests.gson;
        Document doc;
        try {
            doc = Jsoup.parse(htmlContent);

            Element rightmenu = doc.getElementById("rightmenu");
            if (rightmenu == null) {
                if (callback != null) {
                    callback.onMenuLoaded(null);
                }
            } else {
                // Gson's default List is an ArrayList, which the cast relies on; an empty value
                // makes fromJson return null, which is passed on.
                ArrayList<MenuInfo> commandRefs = (ArrayList<MenuInfo>) gson.fromJson(rightmenu.val(), new TypeToken<List<MenuInfo>>() {
                }.getType());
                if (callback != null) {
                    callback.onMenuLoaded(commandRefs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Within this class only onMenuLoaded is invoked.
     */
    public interface JsCallback {
        public long getVersion();

        public void onMenuLoaded(ArrayList<MenuInfo> menus);

        public void onCommand(String action, String jdata, String disp);
    }
}
