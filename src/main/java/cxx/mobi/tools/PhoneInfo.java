/*
 * Holds the device facts filled by LoginInfo.init and turns them into a JSON object string in
 * toJsonString. The static jsonInt and jsonString helpers build single "key":"value" fragments by
 * hand, quoting even integers and escaping nothing. toJsonString does not use these helpers.
 */
package cxx.mobi.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {

    /**
     * Example: jsonInt("height", 1920) gives "height":"1920", with the number written as a string.
     */
    public static String jsonInt(String key, int v) {
        return "\"" + key + "\":\"" + v + "\"";
    }

    public static String jsonString(String key, String v) {
        // A null value becomes an empty string rather than null, e.g. jsonString("mac", null)
        // gives "mac":"".
        if (v == null) {
            return "\"" + key + "\":\"\"";
        }
        return "\"" + key + "\":\"" + v + "\"";
    }

    public String cpu_info;
    public String cpu_abi;
    public String device;
    public int height, width;

    public String brand;
    public String model;
    public String equipmentModel;
    public String phone_version;
    public String mobile;
    public String imsi;
    public String gl_version;
    public String gl_vendor;
    public String gl_renderer;
    public String gl_extensions;
    public String androidId;
    public String oaid;
    public String mac;

    /**
     * org.json drops a key whose value is null, so unset string fields are missing from the
     * output. height and width always appear, and are 0 before init. If building the object throws
     * JSONException, the method returns "".
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("height", height);
            jsonObject.put("width", width);
            jsonObject.put("brand", brand);
            jsonObject.put("model", model);
            jsonObject.put("equipmentModel", equipmentModel);
            jsonObject.put("device", device);
            jsonObject.put("mobile", mobile);
            jsonObject.put("cpu_info", cpu_info);
            jsonObject.put("cpu_abi", cpu_abi);

            jsonObject.put("gl_renderer", gl_renderer);
            jsonObject.put("gl_vendor", gl_vendor);
            jsonObject.put("gl_version", gl_version);
            jsonObject.put("gl_extensions", gl_extensions);

            jsonObject.put("imsi", imsi);
            jsonObject.put("androidId", androidId);

            jsonObject.put("phone_version", phone_version);

            jsonObject.put("oaid", oaid);
            jsonObject.put("mac", mac);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
