package com.branelio.blsdk.BLUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.WebView;

import com.branelio.blsdk.BLConfig.BLConfig;
import com.branelio.blsdk.BLCore.BLCore;
import com.branelio.blsdk.BLMacros.BLMacros;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * @class BLUtil
 * @breif utility class used to store helper methods that are specific to the library
 */
public class BLUtil {

    //region members

    // instance of the shared object
    private static BLUtil sharedManager = new BLUtil();

    // variable used to store the libary version name
    private String libraryVersionName = "1.4.0";

    //endregion members

    //region constructor

    /**
     * @breif private constructor to initialize the shared manager object
     */
    private BLUtil() {

    }

    //endregion constructor

    //region public methods

    /**
     * @breif public method used to access the shared (singleton) object
     * @return instance of the shared manager object
     */
    public static BLUtil sharedManager() {

        return BLUtil.sharedManager;
    }

    /**
     * @breif method used to retrieve the name of the application
     * @param context application context object
     * @return application name
     */
    public String applicationName(WeakReference<Context> context) {
        // The reference must still hold its context: get() is dereferenced without a check here
        // and in the other context-based methods.
        final PackageManager pm = context.get().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(this.packageName(context), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package lookup fails.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * @breif method used to retrieve the application version code
     * @param context application context object
     * @return version code
     */
    public String applicationVersion(WeakReference<Context> context)
    {
        String version = "";
        try
        {
            PackageInfo pinfo = context.get().getPackageManager().getPackageInfo(this.packageName(context), 0);
            // The version code is returned as decimal text, e.g. 42 gives "42". The result stays
            // "" when the package is not found.
            version = String.format("%s", pinfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Leave as "" if not found
        }

        // Return the version
        return version;
    }

    /**
     * @breif method used to generate a random cache buster value
     * @return ad cache buster string
     */
    public String cacheBuster() {
        Random rand = new Random();
        // Can be any int, including negatives, e.g. "-1583920471". A new Random is made on each
        // call.
        return Integer.toString(rand.nextInt());
    }

    /**
     * @breif method used to return the carrier name
     * @param context application context object
     * @return name of the device carrier
     */
    public String carrier(WeakReference<Context> context) {
        TelephonyManager manager = (TelephonyManager)context.get().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getSimOperatorName();
        String networkName = manager.getNetworkOperatorName();
        // The SIM operator name wins over the network operator name. Returns null when both are
        // empty.
        if (carrierName.length() > 0) {
            return carrierName;
        } else if (networkName.length() > 0) {
            return networkName;
        }

        // unable to get carrier
        return null;
    }

    /**
     * @breif method used to get the height of the application window
     * @param context application context object
     * @return height of application window in pixels
     */
    public int clientHeight(WeakReference<Context> context) {
        DisplayMetrics dm = context.get().getResources().getDisplayMetrics();

        return dm.heightPixels;
    }

    /**
     * @breif method used to get the client time zone
     * @return minutes / offset of time zone
     */
    public int clientOffestTimeZone()  {
        Calendar c = new GregorianCalendar();
        TimeZone tz = c.getTimeZone();
        // Minutes east of UTC, including DST if it applies right now. For example, -18000000 ms
        // raw plus 3600000 ms DST gives -14400000 ms, which is -240. Integer division truncates
        // toward zero.
        int offset = tz.getRawOffset();
        if ( tz.inDaylightTime( new Date() )) {
            offset = offset + tz.getDSTSavings();
        }
        int offsetInMinutes = (offset/ 1000) / 60;
        return offsetInMinutes;
    }

    /**
     * @breif method used to get the width of the application window
     * @param context application context object
     * @return width of the application window
     */
    public int clientWidth(WeakReference<Context> context) {
        DisplayMetrics dm = context.get().getResources().getDisplayMetrics();

        return dm.widthPixels;
    }

    /**
     * @breif method used to get the type of network the device is connected to
     * @param context application context object
     * @return type of connection (WiFi, ethernet, ect)
     */
    public String connectionType(WeakReference<Context> context) {
        String connectionType = null;
        // Returns null when there is no connection.
        if (Connectivity.isConnected(context)) {
            connectionType = Connectivity.getNetworkType(context.get());
        }

        return connectionType;
    }

    /**
     * @breif method used to converts an object into a JSON representation
     * @param object object to convert
     * @return JSON representation
     */
    public String convertObjectToJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * @breif method used to get the owners developer id
     * @return developer ID
     */
    public String developerID() {
        // check to see if manifest contains the legacy id parameter
        String manifestURL = BLConfig.sharedManager().getManifestURL();
        // An "id" query parameter in the manifest URL takes priority. Otherwise the value comes
        // from StringUtils.substringAfter with "/config", with every slash then removed.
        UrlQuerySanitizer santizer = new UrlQuerySanitizer(manifestURL);
        String id = santizer.getValue("id");
        if (id == null) {
            return StringUtils.substringAfter(manifestURL, "/config")
                    .replaceAll("/", "");
        } else {
            return id;
        }
    }

    /**
     * @breif method used to get the device version
     * @return DeviceVersion
     */
    public String deviceVersion() {
        // SDK level as text, e.g. 33 gives "33".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * @breif method used to encode the URL before loading the request
     * @param baseURL base URL
     * @param parameters query parameters to append
     * @return encoded URL
     */
    public String encodeURL(String baseURL, HashMap<String, String> parameters) {
        // Uri.Builder encodes each key and value. Parameter order follows HashMap iteration, so it
        // is not fixed. parameters must be non-null.
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        // loop through all of the parameters and append the query parameters
        for (String keys: parameters.keySet()) {
            builder.appendQueryParameter(keys, parameters.get(keys));
        }
        return builder.build().toString();
    }

    /**
     * @breif method used to extract the config number from the manifest
     * @param manifest manifest string
     * @return config number or -1 on error
     */
    public int extractConfigNumber(String manifest) {
        manifest = manifest.trim();

        if (manifest.contains("/")) {
            String configURL = manifest;
            String[] array = configURL.split("/");
            String configString = array[array.length - 1];
            try {

                return Integer.parseInt(configString);
            } catch (NumberFormatException ex) {

                ex.printStackTrace();
            }
        } else {
            try {
                return Integer.parseInt(manifest);
            } catch (NumberFormatException ex) {

                ex.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * @breif method used to generate id from UUID
     * @return string of UUID
     */
    public String generateUUID() {
        UUID myuuid = UUID.randomUUID();
        // Uppercase hex, unlike uuidString(), which returns the lowercase form.
        return myuuid.toString().toUpperCase();
    }

    /**
     * @breif converts and object into a map
     * @param object object to be converted
     * @return converted Map object
     */
    public Map<String, Object> getMap(Object object) {
        Map<String, Object> map = new HashMap<String, Object>();

        // stops at the first field that cannot be accessed
        try {
            // Only fields declared on the runtime class itself are read, private ones included,
            // and static ones but not inherited ones. The array has no guaranteed order.
            for (Field field : object.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                map.put(field.getName(), field.get(object));
            }
        } catch (IllegalAccessException e) {

        }

        return map;
    }

    /**
     * @breif checks if a given device is a tv
     * @return true is device is tv. otherwise, false
     */
    public boolean isTV() {
        String deviceName = Build.MODEL;
        // A case-sensitive substring test on the model name. Any other model returns false.
        if (deviceName.contains("AFT")) {
            return true;
        }

        return false;
    }

    /**
     * @breif check in URL is valid
     * @param url url to be validated
     * @return true if valid. otherwise, false.
     */
    public boolean isValidURL(String url) {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        // matches() requires the whole string to be a URL, not just contain one.
        return m.matches();
    }

    /**
     * @breif method used to return the language of the system
     * @return language code (ie. en, es)
     */
    public String language() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @breif method used to get the library version name
     * @return string with library version
     */
    public String libraryVersion() {

        return libraryVersionName;
    }

    /**
     * @breif method used to serialize a dictionary to JSON; the result is not used
     * @param dictionary dictionary to serialize
     */
    public void logDictionaryAsJsonOutput(HashMap<String, String> dictionary) {

        Gson gson = new Gson();
        gson.toJson(dictionary);
    }

    /**
     * @breif method used to retrieve the manufacturer value
     * @return manufacturer name as a string
     */
    public String manufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @breif method used to retrieve the device model
     * @return device model string
     */
    public String model() {
        return Build.MODEL;
    }

    /**
     * @breif method used to retrieve the application package name
     * @param context application context object
     * @return package name
     */
    public String packageName(WeakReference<Context> context)
    {
        return context.get().getPackageName();
    }

    /**
     * @breif method used to get the package name
     * @param context application context object
     * @return package name
     */
    public String platformAppIdentifer(WeakReference<Context> context)
    {
        return context.get().getPackageName();
    }

    /**
     * @breif method used to get the application version name
     * @param context application context object
     * @return version name (ie. 1.x.x)
     */
    public String platformAppVersion(WeakReference<Context> context) {
        try
        {
            // Any failure, including a missing package, returns null rather than "".
            return context.get().getPackageManager().getPackageInfo(context.get().getPackageName(), 0).versionName;
        }
        catch (Exception ex)
        {
            // error getting version number
            return null;
        }
    }

    /**
     * @breif method used to get the platform name "android"
     * @return platform name
     */
    public String platformName() {
        return "android";
    }

    /**
     * @breif method used to remove whitespace from a string
     * @param value string to remove whitespace from
     * @return string with whitespace removed
     */
    public String removeSpecialCharacters(String value) {
        String pattern = "\\s+"; // Regex pattern to find whitespace

        // Removes every whitespace run and nothing else, e.g. "a b\tc" gives "abc".
        return value.replaceAll(pattern, "");
    }

    /**
     * @breif method used to replace the macros in a JSON result
     * @param primaryJSONObject Primary JSON Object
     * @param backupJSONObject Backup JSON Object
     * @param key key to override value
     * @return Updated JSONObject with the replaced macros as a string
     */
    public JSONObject replaceMacros(JSONObject primaryJSONObject, JSONObject backupJSONObject, String key) {
        JSONObject updatedJSON = new JSONObject();
        // primaryJSONObject must have at least one key, because names() is null for an empty
        // object. A failure on one entry skips only that entry. Putting a null value leaves the
        // key out of the result.
        for (int i = 0; i < primaryJSONObject.names().length(); i++) {
            try {
                Object value = null;
                String name = primaryJSONObject.names().getString(i);
                String jsonItem = primaryJSONObject.get(primaryJSONObject.names().getString(i)).toString();
                // Decided by the value's text alone. A string value shaped like "{...}" also lands
                // here, and getJSONObject throws on it, so that entry is dropped.
                if (jsonItem.startsWith("{") && jsonItem.endsWith("}")) {
                    // special case for insert macros that must match the same retrieve model
                    JSONObject item = primaryJSONObject.getJSONObject(primaryJSONObject.names().getString(i));
                    // Without key, the value stays null and the entry is omitted.
                    if (item.has(key)) {
                        value = item.getString(key);
                    }
                } else {
                    if (backupJSONObject.has(name)) {
                        // The backup value overrides the primary value and is read as text.
                        value = backupJSONObject.getString(name);
                    } else {
                        // backup plan is to check if the value has macro
                        if (jsonItem.contains("%")) {
                            // Only values containing "%" go to the macro lookup. Other values are
                            // copied unchanged.
                            value = BLMacros.sharedManager().getMacroItem(jsonItem);
                        } else {
                            value = primaryJSONObject.get(primaryJSONObject.names().getString(i));
                        }
                    }
                }

                updatedJSON.put(name, value);
            } catch(Exception ex) {

                // continue to the next item
            }
        }

        return updatedJSON;
    }

    /**
     * @breif method used to retrieve the content of a file
     * @param assets asset object
     * @param fileName name of the file to be retrieved
     * @return content string, null if the file is empty
     */
    public String retrieveFileContents(AssetManager assets, String fileName) {
        String strLine = "";
        String strContent = "";
        InputStream input = null;
        BufferedReader reader = null;
        try {
            input = assets.open(fileName);
            reader = new BufferedReader(new InputStreamReader(input));

            // The first line is read on its own so lines are joined with "\n" without a leading
            // newline, e.g. "a","b" gives "a\nb". A final newline is dropped. An empty file
            // returns null.
            strContent = reader.readLine();
            strLine = reader.readLine();
            while (strLine != null) {
                strContent += "\n" + strLine;
                strLine = reader.readLine();
            }

            return strContent;
        }
        catch (Exception ex) {
            // On failure, returns whatever was read before the error, or "" if the open failed.
            ex.printStackTrace();
        }
        finally {
            if ( input != null)
                try {
                    input.close();
                } catch (IOException ex) {
                    // continue
                }

            if ( reader != null)
                try {
                    reader.close();
                } catch (IOException ex) {
                    // continue
                }
        }

        // error return the content read so far
        return strContent;
    }

    /**
     * @breif method used to get the screen DPI
     * @return DPI of the screen as a string
     */
    public String screenDPI() {
        Context context = BLCore.sharedManager().retrieveApplicationContext().get();
        // densityDpi as text, e.g. 480 gives "480".
        String dpi = String.format("%s", context.getResources().getDisplayMetrics().densityDpi);

        return dpi;
    }

    /**
     * @breif method used to get the screen size
     * @return size of the screen as a string
     */
    public String screenResolution() {
        int width = this.clientWidth(BLCore.sharedManager().retrieveApplicationContext());
        int height = this.clientHeight(BLCore.sharedManager().retrieveApplicationContext());

        // Width first, comma, no space, e.g. "1080,1920".
        String dimensions = String.format("%s,%s", width, height);
        return dimensions;
    }

    /**
     * @breif method used to get the OS version
     * @return OS version
     */
    public String systemVersion() {

        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * @breif method used to generate a timestamp value
     * @return timestamp value
     */
    public long timestamp() {

        Date date = new Date();
        // Milliseconds since the Unix epoch.
        return date.getTime();
    }

    /**
     * @breif method used to return the track flag
     * @return always false
     */
    public boolean trackFlag() {

        return false;
    }

    /**
     * @breif method used to return the user agent information
     * @param context user agent context
     * @return string of user agent
     */
    public String userAgent(Context context) {
        // A new WebView is built on every call, so this must run on the main thread as Android
        // requires for WebView.
        String agent = new WebView(context).getSettings().getUserAgentString();
        return agent;
    }

    /**
     * @breif method used to generate a UUID string
     * @return string of UUID
     */
    public String uuidString() {
        UUID myUUID = UUID.randomUUID();
        // Lowercase standard form, unlike generateUUID().
        return myUUID.toString();
    }

    //endregion public methods
}
