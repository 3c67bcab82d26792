/*
 * Resolves one identifier string for the device when constructed and exposes it as an MD5 hex
 * digest. The constructor calls resolveDeviceId once. It tries sources in a fixed order and keeps
 * the first non-null value: the build serial, the Wi-Fi MAC address, the Bluetooth adapter
 * address, the secure android_id setting, and finally a system property. getMd5Id hashes the
 * stored value again on every call.
 */
package app.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInformation {
    private String deviceId;

    public DeviceInformation(Context context) {
        this.deviceId = resolveDeviceId(context);
    }

    private String resolveDeviceId(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String deviceId = null;
        // Build.SERIAL is read only below API level P, and a serial equal to Build.UNKNOWN is
        // skipped so that the later sources are tried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !Build.UNKNOWN.equals(Build.SERIAL)) {
            deviceId = Build.SERIAL;
        }
        if (deviceId != null) {
            return deviceId;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // The loop returns as soon as deviceId becomes non-null. Entries that are not Wi-Fi
            // never set it, so the loop simply passes over them.
            for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
                // The MAC is read only from the Wi-Fi network and only when ACCESS_WIFI_STATE is granted.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, packageName) == PackageManager.PERMISSION_GRANTED) {
                    deviceId = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                }
                if (deviceId != null) {
                    return deviceId;
                }
            }
        }
        // The Bluetooth address is tried only when the BLUETOOTH permission is granted. A missing
        // default adapter leaves deviceId null, and the code falls through to android_id.
        if (pm.checkPermission(Manifest.permission.BLUETOOTH, packageName) == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter adap = BluetoothAdapter.getDefaultAdapter();
            if (adap != null) {
                deviceId = adap.getAddress();
            }
            if (deviceId != null) {
                return deviceId;
            }
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // The system property is read only when android_id is null. The result may still be null,
        // and getMd5Id then returns null.
        return deviceId == null ? System.getProperty("ro.serialno") : deviceId;
    }

    public String getMd5Id() {
        if (deviceId == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() encodes with the platform default charset, so the digest depends on that
            // encoding.
            md.update(deviceId.getBytes());
            byte[] byteData = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 255 turns the signed byte into 0..255, so byte -1 becomes 255 and
                // gives "ff". The loop below pads single digits, so 10 gives "0a". The 16-byte
                // digest therefore always yields 32 hex characters.
                String hex = Integer.toHexString(byteData[i] & 255);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.d("DeviceInformation", e.toString());
            return null;
        }
    }
}
