/*
 * Stand-in for the instrument's USB TMC port (vendor 5518) under Robolectric: a shadow of
 * UsbDeviceConnection whose bulk transfers speak USBTMC to an InstrumentStandIn. Bulk-out
 * DEV_DEP_MSG_OUT messages carry commands (answered by the stand-in), REQUEST_DEV_DEP_MSG_IN asks
 * for the reply; bulk-in returns the reply behind a 12-byte DEV_DEP_MSG_IN header, a long reply
 * continuing in later reads, and -1 (timed out) when nothing is pending.
 * Use: @Config(shadows = UsbTmcStandIn.class) and UsbTmcStandIn.attach(context, instrument).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(UsbDeviceConnection.class)
public class UsbTmcStandIn extends ShadowUsbDeviceConnection {
    static volatile InstrumentStandIn instrument;
    private static final ArrayDeque<byte[]> replies = new ArrayDeque<>();
    private static byte[] rest;

    /** Attaches a vendor-5518 device with one bulk-in and one bulk-out endpoint, permission granted. */
    public static UsbDevice attach(Context context, InstrumentStandIn device) {
        instrument = device;
        synchronized (replies) { replies.clear(); rest = null; }
        UsbInterface intf = new UsbInterface(0, 0, "usbtmc", 0xFE, 3, 1);
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, "tmc", 0, 0);
        conf.setInterfaces(new Parcelable[]{intf});
        Object builder = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(),
                        "android.hardware.usb.UsbDevice$Builder"),
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 5518),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "stand-in"),
                ClassParameter.from(String.class, "instrument"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{conf}),
                ClassParameter.from(String.class, InstrumentStandIn.SERIAL), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        Class<?> reader = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(), "android.hardware.usb.IUsbSerialReader");
        Object serial = java.lang.reflect.Proxy.newProxyInstance(reader.getClassLoader(), new Class<?>[]{reader},
                (proxy, m, args) -> m.getName().equals("getSerial") ? InstrumentStandIn.SERIAL : null);
        UsbDevice usb = ReflectionHelpers.callInstanceMethod(builder, "build", ClassParameter.from(reader, serial));
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        return usb;
    }

    /**
     * Always gives InstrumentStandIn.SERIAL, whichever connection is asked, whereas Android's
     * UsbDeviceConnection reads the serial string from the device that was opened.
     */
    @Implementation
    protected String getSerial() { return InstrumentStandIn.SERIAL; }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        byte[] b = new byte[length];
        System.arraycopy(buffer, offset, b, 0, length);
        int n = bulkTransfer(endpoint, b, length, timeout);
        if (n > 0 && endpoint.getDirection() == UsbConstants.USB_DIR_IN) System.arraycopy(b, 0, buffer, offset, n);
        return n;
    }

    /**
     * The timeout argument is ignored in this stub: a bulk-in read with nothing pending fails at
     * once with -1, whereas Android's bulkTransfer waits up to timeout milliseconds for data, and
     * a timeout of zero means no limit.
     */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        synchronized (replies) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                for (int o = 0; o + 12 <= length; ) {
                    if (buffer[o] == 1) { // DEV_DEP_MSG_OUT: command text
                        int size = (buffer[o + 4] & 0xFF) | (buffer[o + 5] & 0xFF) << 8 | (buffer[o + 6] & 0xFF) << 16;
                        String text = new String(buffer, o + 12, Math.min(size, length - o - 12), StandardCharsets.ISO_8859_1);
                        for (String cmd : text.trim().startsWith("<") ? new String[]{text} : text.split("[\r\n]+")) {
                            String r = instrument.answer(cmd);
                            if (r != null) replies.add((r + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        }
                        o += 12 + ((size + 3) & ~3);
                    } else {
                        o += 12; // REQUEST_DEV_DEP_MSG_IN
                    }
                }
                // A bulk-out write always reports the full length as sent, even when bytes trail
                // the last complete 12-byte header, so this stub never yields the negative result
                // Android returns when a transfer fails.
                return length;
            }
            byte[] out;
            if (rest != null) {
                out = rest;
            } else if (!replies.isEmpty()) {
                byte[] r = replies.poll();
                out = new byte[12 + r.length];
                out[0] = 2; out[2] = (byte) 0xFF; out[8] = 1;
                for (int i = 0; i < 4; i++) out[4 + i] = (byte) (r.length >> (8 * i));
                System.arraycopy(r, 0, out, 12, r.length);
            } else {
                return -1;
            }
            int n = Math.min(length, out.length);
            System.arraycopy(out, 0, buffer, 0, n);
            rest = n < out.length ? java.util.Arrays.copyOfRange(out, n, out.length) : null;
            return n;
        }
    }
}
