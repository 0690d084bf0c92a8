package com.braletec.mob.dmf.hybridutils.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript bridge of hybrid screens. The activity is added to the WebView under INTERFACE_NAME;
 * callbackMap maps the function names the page calls to the activity's @JavascriptInterface
 * methods, and getJavascript() gives the script that defines those page functions.
 */
public class JSWebViewBridge {
    public static final String INTERFACE_NAME = "NativeBridge";

    /** Page function name to native method name. */
    public final Map<String, String> callbackMap = new HashMap<String, String>();

    /**
     * Script defining window.&lt;name&gt;(message) for every entry of callbackMap; each passes the
     * message on as text (objects as JSON) to the native method.
     */
    public String getJavascript() {
        StringBuilder script = new StringBuilder();
        for (Map.Entry<String, String> entry : callbackMap.entrySet()) {
            script.append("window.").append(entry.getKey()).append("=function(m){")
                    .append(INTERFACE_NAME).append('.').append(entry.getValue())
                    .append("(typeof m==='string'?m:JSON.stringify(m));};");
        }
        return script.toString();
    }

    /**
     * Reads a message the page sent as a JSON object; null when it is empty or not JSON.
     */
    public static JSONObject parseMessage(String message) {
        if (message == null || message.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            return null;
        }
    }
}
