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
        /** Silicon Labs CP210x, vendor requests per interface */
        CP210X,
        /** FTDI FT232/FT2232/FT4232/FT-X, vendor requests per port */
        FTDI,
        /** Prolific PL2303, vendor init then CDC-style line requests */
        PL2303,
        /** CDC-ACM (also QinHeng CH342/CH343/CH344/CH9102) */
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

    private static final Chip[] CHIPS = {
            new Chip(0x1a86, 0x7523, Type.CH34X, 1),   // CH340
            new Chip(0x1a86, 0x5523, Type.CH34X, 1),   // CH341
            new Chip(0x1a86, 0x55d2, Type.CDC, 2),     // CH342
            new Chip(0x1a86, 0x55d3, Type.CDC, 1),     // CH343
            new Chip(0x1a86, 0x55d4, Type.CDC, 1),     // CH9102
            new Chip(0x1a86, 0x55d5, Type.CDC, 4),     // CH344
            new Chip(0x10c4, 0xea60, Type.CP210X, 1),  // CP2102/CP2104
            new Chip(0x10c4, 0xea70, Type.CP210X, 2),  // CP2105
            new Chip(0x10c4, 0xea71, Type.CP210X, 4),  // CP2108
            new Chip(0x0403, 0x6001, Type.FTDI, 1),    // FT232R
            new Chip(0x0403, 0x6010, Type.FTDI, 2),    // FT2232
            new Chip(0x0403, 0x6011, Type.FTDI, 4),    // FT4232
            new Chip(0x0403, 0x6014, Type.FTDI, 1),    // FT232H
            new Chip(0x0403, 0x6015, Type.FTDI, 1),    // FT-X
            new Chip(0x067b, 0x2303, Type.PL2303, 1),  // PL2303
            new Chip(0x0483, 0x5740, Type.CDC, 1),     // STM32 virtual COM port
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
