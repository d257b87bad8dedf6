package com.branelio.blsdk.UI;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type of a page command: a JSON object of strings.
 */
public class BLWebViewCommandTypeToken extends TypeToken<Map<String, String>> {
}
