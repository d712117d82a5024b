/*
 * Parses raw Bluetooth LE scan records into RECOBeacon objects, with small helpers for dBm
 * conversion, Messenger delivery and location permission checks. parseBeacon walks each
 * advertising structure and reads iBeacon manufacturer data from it. When recoOnly is set, the
 * record must also carry a matching service UUID or a prefixed, XOR-decoded service-data payload.
 * That decoded payload lands in the static payloadBuffer, so each parse that meets such a
 * structure overwrites it.
 */
package com.vellatra.recosdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;

import java.nio.charset.Charset;
import java.util.UUID;

public class RecoBeaconParser {

    static final UUID recoUuid = UUID.fromString("28F67260-1000-48B3-ADE7-6CDA36C999D5");
    /**
     * Shared across calls; parseBeacon sizes it before decodeXorPayload fills it.
     */
    static byte[] payloadBuffer;

    /**
     * Converts dBm to milliwatts, e.g. -20 dBm gives 10^-2 = 0.01 mW.
     */
    protected static double dbmToMilliwatt(int dbm) {
        return Math.pow(10.0, dbm / 10.0);
    }

    /**
     * Inverse of dbmToMilliwatt, rounded to the nearest whole dBm, so 0.01 mW gives -20.
     */
    protected static int milliwattToDbm(double tx) {
        return (int) Math.round(10.0*Math.log10(tx));
    }

    // Walks the advertising data structures (length, type, data...) of a scan record.
    protected static RECOBeacon parseBeacon(byte[] scanRecord, boolean recoOnly) {
        // i starts on a length byte; after ++i it sits on the type byte, so i += length lands on
        // the next length byte.
        int i = 0;
        int major = Integer.MIN_VALUE;
        int minor = Integer.MIN_VALUE;
        int power = Integer.MIN_VALUE;
        String proximityUuid = "";
        boolean hasRecoPayload = false;

        while(i < scanRecord.length) {
            int length = scanRecord[i];
            if(length == 0) break;
            // Stops on a negative length (a byte above 127) or on a structure that would run past
            // the end of the array.
            if(length < 0 || i + length >= scanRecord.length) break;

            int type = scanRecord[++i] & 0xff;

            if(type == 0xff) {
                // Manufacturer specific data: iBeacon layout
                if (length < 26 || !isIBeaconHeader(scanRecord, i)) return null;
                // Offsets past the type byte: 1-4 are the header, 5-20 the 16 UUID bytes, 21-22
                // major, 23-24 minor and 25 the signed measured power; a length of 26 covers
                // offset 25.
                for (int index = i + 5; index <= i + 20; index++) {
                    proximityUuid += String.format("%02X", scanRecord[index]);
                }
                // Big-endian 16-bit value, e.g. bytes 0x01 0x02 give 258.
                major = (scanRecord[i + 21] & 0xff) * 0x100 + (scanRecord[i + 22] & 0xff);
                minor = (scanRecord[i + 23] & 0xff) * 0x100 + (scanRecord[i + 24] & 0xff);
                power = scanRecord[i + 25];
            }
            else if (type == 0x06 || type == 0x07) {
                // length - 2 excludes the type byte, and the inclusive loop in matchesRecoUuid
                // then reads the length - 1 data bytes.
                if (!matchesRecoUuid(scanRecord, i + 1, length - 2)) return null;
                hasRecoPayload = true;
            }
            else if (type == 0x16) {
                // Needs at least the type byte, the two prefix bytes and two payload bytes.
                if (length < 1 + "RE".length() + 2 || !matchesRePrefix(scanRecord, i + 1, "RE".length())) return null;
                payloadBuffer = new byte[length - 1 - "RE".length()];
                if (!decodeXorPayload(scanRecord, i + 1 + "RE".length(), length - 1 - "RE".length())) return null;
                hasRecoPayload = true;
            }
            i += length;
        }

        // Without recoOnly, plain iBeacons also pass.
        if (!hasRecoPayload && recoOnly) return null;
        // A record without iBeacon manufacturer data is not a beacon.
        if (proximityUuid.length() == 0) return null;
        return new RECOBeacon(proximityUuid, major, minor, power);
    }

    protected static void sendMessage(Messenger messenger, Messenger replyTo, int what, Object obj) {
        if (messenger != null) {
            Message message = Message.obtain(null, what);
            message.obj = obj;
            if (replyTo != null) message.replyTo = replyTo;
            try {
                // A RemoteException is swallowed, so a dead receiver fails silently; a null
                // messenger makes the whole call a no-op.
                messenger.send(message);
            } catch (RemoteException e) {}
        }
    }

    protected static boolean hasLocationPermission(Context context) {
        // Before Android M there are no runtime permissions, so this returns true; otherwise
        // either a coarse or a fine grant is enough.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    // Apple company id (0x004C) followed by the iBeacon type and length bytes
    private static boolean isIBeaconHeader(byte[] scanRecord, int index) {
        return (scanRecord[index + 1] & 0xff) == 0x4c && (scanRecord[index + 2] & 0xff) == 0x00 &&
                (scanRecord[index + 3] & 0xff) == 0x02 && (scanRecord[index + 4] & 0xff) == 0x15;
    }

    // Service UUIDs are advertised little-endian, so the bytes are read in reverse.
    @SuppressLint("DefaultLocale")
    private static boolean matchesRecoUuid(byte[] scanRecord, int index, int length) {
        StringBuilder uuid = new StringBuilder();
        for (int i = index + length; i >= index; i--) {
            uuid.append(String.format("%02X", scanRecord[i]));
        }
        // Both sides are compared as compact uppercase hex with no dashes.
        String target = recoUuid.toString().replaceAll("-", "").toUpperCase();
        return uuid.toString().toUpperCase().equals(target);
    }

    private static boolean matchesRePrefix(byte[] scanRecord, int index, int length) {
        for (int i = 0; i < length; i++) {
            if ((scanRecord[index + i] & 0xff) != "RE".charAt(i)) return false;
        }
        return true;
    }

    // The first two bytes are copied as-is, the rest is XOR-ed with the key.
    private static boolean decodeXorPayload(byte[] scanRecord, int index, int length) {
        // The key byte used alternates with the payload index, i % 2.
        byte[] key = "BK".getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < length; i++) {
            if (i < 2) payloadBuffer[i] = scanRecord[index + i];
            else payloadBuffer[i] = (byte) (scanRecord[index + i] ^ key[i % key.length]);
        }
        // Decoding succeeds only when the two bytes copied unchanged match the expected marker.
        for (int i = 0; i < 2; i++) {
            if ((payloadBuffer[i] & 0xff) != "CO".charAt(i)) return false;
        }
        return true;
    }
}
