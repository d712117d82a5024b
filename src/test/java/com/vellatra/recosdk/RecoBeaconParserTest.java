/*
 * Tests RecoBeaconParser on advertisement bytes from TestSupport.iBeacon, including the mode that
 * demands RecoBeaconParser.recoUuid as service UUID. It also checks RECOBeacon's proximity from
 * its filtered RSSI and a parcel round trip of RegionRangingInfo holding one beacon.
 */
package com.vellatra.recosdk;

import static com.vellatra.TestSupport.iBeacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecoBeaconParserTest {

    /** A complete 128-bit service UUID structure; the UUID is advertised little-endian. */
    static byte[] serviceUuid(String uuid) {
        // Length 17 counts the type byte 0x07 and 16 UUID bytes, 18 bytes in all.
        byte[] structure = new byte[18];
        structure[0] = 17;
        structure[1] = 0x07;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Byte pairs go in reverse: for C9138A39-..., 0xC9 lands at index 17 and the last pair
            // at index 2.
            structure[17 - i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return structure;
    }

    static final String UUID = "C9138A39-FAB0-4648-B844-592F56B7ACDD";

    @Test
    public void iBeaconRecordIsAccepted() {
        RECOBeacon beacon = RecoBeaconParser.parseBeacon(iBeacon(UUID, 513, 40000), false);
        // The UUID comes back upper-case without dashes; minor 40000, above the signed 16-bit
        // range, still reads back as 40000.
        assertEquals("C9138A39FAB04648B844592F56B7ACDD", beacon.getProximityUuid());
        assertEquals(513, beacon.getMajor());
        assertEquals(40000, beacon.getMinor());
        assertEquals(-59, beacon.getTxPower());
        // A lone flags structure carries no beacon.
        assertNull(RecoBeaconParser.parseBeacon(new byte[]{2, 0x01, 0x06}, false));
    }

    @Test
    public void recoOnlyModeNeedsRecoServiceUuid() {
        // RECO-only mode rejects an iBeacon with no service UUID, and an unrelated service UUID is
        // refused even with that mode off.
        assertNull(RecoBeaconParser.parseBeacon(iBeacon(UUID, 1, 2), true));
        assertNull(RecoBeaconParser.parseBeacon(iBeacon(UUID, 1, 2, serviceUuid("0000FEAA-0000-1000-8000-00805F9B34FB")), false));
        RECOBeacon beacon = RecoBeaconParser.parseBeacon(iBeacon(UUID, 1, 2, serviceUuid(RecoBeaconParser.recoUuid.toString())), true);
        assertEquals(2, beacon.getMinor());
    }

    @Test
    public void proximityFollowsFilteredRssi() {
        RECOBeacon beacon = new RECOBeacon(UUID, 1, 1, -59);
        // Against a tx power of -59, an RSSI of -30 reads as Immediate and -59 as Near.
        beacon.updateRssi(-30);
        assertEquals(RECOProximity.RECOProximityImmediate, beacon.getProximity());
        beacon = new RECOBeacon(UUID, 1, 1, -59);
        beacon.updateRssi(-59);
        assertEquals(RECOProximity.RECOProximityNear, beacon.getProximity());
        beacon.updateRssi(-99);
        // -79 is the mean of -59 and -99, which puts the beacon Far; a following 0 leaves the RSSI
        // unchanged.
        assertEquals(-79, beacon.getRssi());
        assertEquals(RECOProximity.RECOProximityFar, beacon.getProximity());
        beacon.updateRssi(0);
        assertEquals(-79, beacon.getRssi());
        assertEquals(RECOProximity.RECOProximityFar, beacon.getProximity());
        beacon = new RECOBeacon(UUID, 1, 1, -59);
        beacon.updateRssi(0);
        // With only a 0 reading, proximity stays Unknown.
        assertEquals(RECOProximity.RECOProximityUnknown, beacon.getProximity());
    }

    @Test
    public void parcelRoundTrips() {
        RECOBeaconRegion region = new RECOBeaconRegion(UUID, 7, "venue");
        RECOBeacon beacon = new RECOBeacon("C9138A39FAB04648B844592F56B7ACDD", 7, 8, -59);
        beacon.updateRssi(-70);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new RegionRangingInfo(region, new RegionMonitorState(), java.util.Collections.singletonList(beacon)), 0);
        // Rewinds so the parcel is read from its start.
        parcel.setDataPosition(0);
        RegionRangingInfo copy = parcel.readParcelable(RegionRangingInfo.class.getClassLoader());
        assertEquals("C9138A39FAB04648B844592F56B7ACDD", copy.getRegion().getProximityUuid());
        assertEquals(Integer.valueOf(7), copy.getRegion().getMajor());
        // The absent minor stays null and a new RegionMonitorState reads back as Unknown.
        assertNull(copy.getRegion().getMinor());
        assertEquals("venue", copy.getRegion().getUniqueIdentifier());
        assertEquals(RECOBeaconRegionState.RECOBeaconRegionUnknown, copy.getState().getState());
        RECOBeacon beaconCopy = (RECOBeacon) copy.getBeacons().iterator().next();
        assertEquals(beacon, beaconCopy);
        assertEquals(-70, beaconCopy.getRssi());
        assertEquals(beacon.getProximity(), beaconCopy.getProximity());
        assertEquals(beacon.getAccuracy(), beaconCopy.getAccuracy(), 0.0);
    }
}
