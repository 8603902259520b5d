/*
 * Collects identifying and locale details of the Android device for the billing code.
 * getDeviceInfo is the main entry point: it reads the Wi-Fi MAC address through getMacAddress,
 * hashes it into a hex key with generateDeviceKey, and combines that key with telephony, build and
 * locale values into a DeviceInfo. The other static methods stand alone: one finds the first
 * non-loopback IPv4 address, one builds a locale-only DeviceInfo, and two test for a tablet in
 * different ways. No state is kept between calls.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceManager {

    /**
     * Returns the Wi-Fi MAC address, or null when none can be read. If the first read is null or
     * empty, it switches Wi-Fi on when it is off and re-reads every 100 ms until it gets a
     * non-empty value or the time limit passes. Afterwards it switches Wi-Fi back off, but only if
     * this call turned it on. A failing read therefore blocks the calling thread for about 10
     * seconds.
     */
    public static String getMacAddress(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        // The timer starts before Wi-Fi is enabled, so the time spent enabling it counts toward
        // the 10-second limit.
        long startTime = System.currentTimeMillis();

        if (null == macAddress || true == macAddress.equals(""))
        {
            // Wi-Fi must be on to read the MAC address; restore its state afterwards
            boolean bWifiTurnOn = false;
            if (false == wifiManager.isWifiEnabled())
            {
                wifiManager.setWifiEnabled(true);
                bWifiTurnOn = true;
            }

            while (null == macAddress || true == macAddress.equals(""))
            {
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
                if (System.currentTimeMillis() - startTime > 10 * 1000)
                    break;
                SystemClock.sleep(100);
            }

            if (bWifiTurnOn)
                wifiManager.setWifiEnabled(false);
        }

        // An empty string is turned into null so callers need only one check; getDeviceInfo uses
        // null to skip key generation.
        if (null == macAddress)
            return null;
        if (true == macAddress.equals(""))
            return null;

        return macAddress;
    }


    public static String getLocalIpAddress() {
        String ipAddress = "0.0.0.0";

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();

                for (Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses(); enumInetAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumInetAddress.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address)
                            return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ipAddress;
    }

    /**
     * Appends a fixed suffix to the MAC address, hashes it with SHA-256 and returns the 32-byte
     * digest as 64 lowercase hex characters, so the same MAC always yields the same key. A null
     * MAC throws NullPointerException and an empty one throws InvalidParameterException. If
     * SHA-256 or UTF-8 is unavailable, it prints the stack trace and returns null.
     */
    public static String generateDeviceKey(Context context, String macAddress) throws InvalidParameterException, NullPointerException {
        if ( null == macAddress )
            throw new NullPointerException("'macAddress' is null. checking your parameter.");

        if ( true == macAddress.equals("") )
            throw new InvalidParameterException("'macAddress' is invalid. checking your parameter.");

        String strHashKeyData = macAddress + "ZalvovanMobileHashKeyGenerate";

        byte[] arrayHashKeyBytes = null;

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digestArrayBytes = messageDigest.digest(strHashKeyData.getBytes("UTF-8"));
            arrayHashKeyBytes = digestArrayBytes.clone();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

        StringBuffer hexHashKeyBuffer = new StringBuffer();

        // two lowercase hex digits per byte
        for( int hashKeyByteIndex = 0 ; hashKeyByteIndex < arrayHashKeyBytes.length ; hashKeyByteIndex++ )
        {
            // Adding 0x100 gives a three-digit hex string, and dropping its first digit keeps any
            // leading zero. For example, byte 0x0A gives 266, then "10a", then "0a". Byte -1 masks
            // to 255, gives 511, then "1ff", then "ff".
            hexHashKeyBuffer.append(Integer.toString((arrayHashKeyBytes[hashKeyByteIndex] & 0xff) + 0x100,  16).substring(1));
        }

        String storeKey = hexHashKeyBuffer.toString();

        return storeKey;
    }


    /**
     * Builds a DeviceInfo with every field this class can fill. The device key stays null when no
     * MAC address could be read, and a null returned by generateDeviceKey is stored as it is.
     * Because getMacAddress can wait about 10 seconds, this call can too.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String macAddress = getMacAddress(context);

        String deviceKey = null;

        if ( null != macAddress )
        {
            deviceKey = generateDeviceKey(context, macAddress);
        }

        String deviceUdid = tm.getDeviceId();

        String firmwareVersion = tm.getDeviceSoftwareVersion();

        String modelName = Build.MODEL;

        String osVersion = Build.VERSION.RELEASE;

        String simOperatorName = tm.getSimOperatorName();

        String networkOperatorName = tm.getNetworkOperatorName();

        String simContryIso = tm.getSimCountryIso();

        String networkContryIso = tm.getNetworkCountryIso();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceKey(deviceKey);
        deviceInfo.setDeviceUDID(deviceUdid);
        deviceInfo.setFirmwareVersion(firmwareVersion);
        deviceInfo.setMacAddress(macAddress);
        deviceInfo.setModelName(modelName);
        deviceInfo.setOsVersion(osVersion);
        deviceInfo.setSimOperatorName(simOperatorName);
        deviceInfo.setNetworkOperatorName(networkOperatorName);
        deviceInfo.setSimContryIso(simContryIso);
        deviceInfo.setNetworkContryIso(networkContryIso);
        // The locale and the culture code both come from the default Locale, while country and
        // language come from the resources configuration, so the two sources can differ.
        deviceInfo.setDeviceLocale(Locale.getDefault().toString());
        deviceInfo.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
        deviceInfo.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
        deviceInfo.setCultureCode(Locale.getDefault().toString());

        return deviceInfo;
    }

    /**
     * Fills only the four locale fields, in the same way getDeviceInfo does, without touching
     * Wi-Fi or telephony.
     */
    public static DeviceInfo getDeviceLocaleInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceLocale(Locale.getDefault().toString());
        deviceInfo.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
        deviceInfo.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
        deviceInfo.setCultureCode(Locale.getDefault().toString());
        return deviceInfo;
    }

    /**
     * Decides only by whether the device has a phone radio, so a phone-sized device without one
     * counts as a tablet and a tablet with cellular does not.
     */
    public static boolean isTablet(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ( TelephonyManager.PHONE_TYPE_NONE == telephonyManager.getPhoneType() )
            return true;
        else
            return false;
    }

    /**
     * Returns true only when the screen layout is extra-large and the density is exactly one of
     * the listed buckets; any other density returns false. The context must be an Activity,
     * because it is cast to one to read the display metrics.
     */
    public static boolean isTabletDevice(Context context){
        boolean device_large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity)context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if ( metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi==DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH)
                return true;
        }
        return false;
    }


}
