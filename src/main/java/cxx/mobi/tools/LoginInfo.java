/*
 * Gathers device facts into the shared static PhoneInfo that LuaCallJavaInterface.GetPhoneInfo
 * serializes. init fills most fields synchronously from telephony, display metrics, Build, the
 * cpuinfo dump, a MAC lookup chosen by API level, stored GPU strings and the Android ID. The OAID
 * arrives through the MdidSdkHelper callback and may be set after init returns. Reading info
 * before that can see null fields.
 */
package cxx.mobi.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LoginInfo {
    public static PackageInfo pi;
    public static PhoneInfo info = new PhoneInfo();

    /**
     * Runs cat on /proc/cpuinfo and keeps only lines containing "Hardware" or "hardware". It joins
     * them without separators and lower-cases the result; any IOException yields "".
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"))) {
                while ((readLine = responseReader.readLine()) != null) {
                    // Example: the line "Hardware : Foo" contributes "hardware : foo" to the
                    // result.
                    if (readLine.indexOf("Hardware") != -1 || readLine.indexOf("hardware") != -1) {
                        sb.append(readLine);
                    }
                }
            } finally {
                // Destroying the process in finally ends the child even when reading fails.
                process.destroy();
            }
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    public static void init(Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean idSupported, IdSupplier idSupplier) {
                // A null supplier returns before the try, so the finally below does not run and
                // oaid keeps its previous value, possibly null.
                if (idSupplier == null) {
                    return;
                }

                try {
                    // When the supplier reports no support, oaid is not assigned here; the finally
                    // step then turns a still-null value into "".
                    if (idSupplier.isSupported()) {
                        String oaid = idSupplier.getOAID();
                        if (oaid == null) {
                            info.oaid = "";
                        } else {
                            info.oaid = oaid;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // After any callback that received a supplier, oaid is non-null, even if
                    // getOAID threw.
                    try {
                        if (info.oaid == null) {
                            info.oaid = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // These calls can throw SecurityException without the phone permission. The catch then
            // sets all three values to placeholders, and null or empty results get the same
            // placeholders one by one.
            info.device = mTelephonyManager.getDeviceId();
            info.mobile = mTelephonyManager.getLine1Number();
            info.imsi = mTelephonyManager.getSubscriberId();


            if (info.device == null || info.device.length() == 0) info.device = "NO_IMEI";
            if (info.mobile == null || info.mobile.length() == 0) info.mobile = "NO_MOBILE";
            if (info.imsi == null || info.imsi.length() == 0) info.imsi = "NO_IMSI";
        } catch (Exception e) {
            e.printStackTrace();
            info.device = "NO_IMEI";
            info.mobile = "NO_MOBILE";
            info.imsi = "NO_IMSI";
        }
        DisplayMetrics ds = context.getResources().getDisplayMetrics();
        info.height = ds.heightPixels;
        info.width = ds.widthPixels;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.phone_version = Build.VERSION.RELEASE;
        info.equipmentModel = Build.DEVICE;
        info.cpu_abi = Build.CPU_ABI;
        info.cpu_info = readCpuInfo();
        info.mac = getMacAddress(context);

        {
            // Reads four GL strings from the "gpu_info" preferences, each "" if nothing was
            // stored; this method never writes them.
            SharedPreferences infoSharedPref = context.getSharedPreferences("gpu_info", Context.MODE_PRIVATE);
            info.gl_renderer = infoSharedPref.getString("gl_renderer", "");
            info.gl_vendor = infoSharedPref.getString("gl_vendor", "");
            info.gl_version = infoSharedPref.getString("gl_version", "");
            info.gl_extensions = infoSharedPref.getString("gl_extensions", "");
        }
        {
            info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Chooses the source by SDK_INT: the WifiManager below M, the wlan0 sysfs file from M up to
     * but not including N, and the wlan0 network interface from N on.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getMacFromFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getMacFromHardware();
        } else {
            macAddress = "02:00:00:00:00:00";
        }

        return macAddress;
    }

    /**
     * Returns the fallback for a null context or a missing WifiManager, but null when connection
     * info is unavailable. A non-empty address is upper-cased, e.g. "aa:bb" becomes "AA:BB".
     */
    private static String getMacDefault(Context context) {
        String macAddress = "02:00:00:00:00:00";
        if (context == null) {
            return macAddress;
        }

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wifiMgr) {
            return macAddress;
        }

        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiMgr.getConnectionInfo();
        } catch (Exception e) {
        }

        if (null == wifiInfo) {
            return null;
        }

        macAddress = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }

        return macAddress;
    }

    /**
     * Returns the file's first line, or the fallback if the file cannot be read. An empty file
     * gives null, because readLine returns null at end of input.
     */
    private static String getMacFromFile() {
        String wifiAddress = "02:00:00:00:00:00";
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            wifiAddress = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wifiAddress;
    }

    /**
     * Only the interface named wlan0 (in any case) is used. It returns "" when that interface has
     * no hardware address, and the fallback when no wlan0 exists or enumeration throws.
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A and
                    // 0xFF give "0A:FF:" before the trailing colon is removed.
                    mac.append(String.format("%02X:", b));
                }
                // The check covers an empty address array, which leaves no trailing colon to
                // remove.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

}
