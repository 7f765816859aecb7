/*
 * Looks up a USB serial chip by its vendor and product id in the fixed CHIPS table. find scans the
 * rows in order and returns the first one matching both ids, or null, and isSupported only checks
 * that result for null. Callers use the chip's type to pick its request set and getPortCount to
 * know how many ports to open.
 */
package app.usb.uart.device.filter;

/**
 * The USB-serial chips this library drives, by vendor and product id, with the control protocol
 * each one speaks and its number of serial ports.
 */
public class SupportedDeviceFilter {

    /**
     * Control protocol of a chip family.
     */
    public enum Type {
        /** QinHeng CH340/CH341, vendor requests */
        CH34X,
        /** QinHeng CH342/CH343/CH344/CH9102, CDC-ACM requests */
        CDC
    }

    public static final class Chip {
        public final int vendorId;
        public final int productId;
        public final Type type;
        private final int portCount;

        Chip(int vendorId, int productId, Type type, int portCount) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.type = type;
            this.portCount = portCount;
        }

        public int getPortCount() {
            return portCount;
        }
    }

    /**
     * Each vendor/product pair appears once, so the scan in find matches at most one row.
     * Supporting another chip takes only a new row here.
     */
    private static final Chip[] CHIPS = {
            new Chip(0x1a86, 0x7523, Type.CH34X, 1),   // CH340
            new Chip(0x1a86, 0x5523, Type.CH34X, 1),   // CH341
            new Chip(0x1a86, 0x55d2, Type.CDC, 2),     // CH342
            new Chip(0x1a86, 0x55d3, Type.CDC, 1),     // CH343
            new Chip(0x1a86, 0x55d4, Type.CDC, 1),     // CH9102
            new Chip(0x1a86, 0x55d5, Type.CDC, 4),     // CH344
    };

    /**
     * @return the chip with these ids, or null when the library does not drive it
     */
    public static Chip find(int vendorId, int productId) {
        for (Chip chip : CHIPS) {
            if (chip.vendorId == vendorId && chip.productId == productId) {
                return chip;
            }
        }
        return null;
    }

    public static boolean isSupported(int vendorId, int productId) {
        return find(vendorId, productId) != null;
    }
}
