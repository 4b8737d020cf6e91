package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU8;

import java.util.function.IntConsumer;

/**
 * GrayU8 input with byte[] dataSrc, GrayI16 output with short[] dataDst, and seven kernel weights.
 * Each row forwards to ConvolveImageUnrolled_SB_MT_U8_I16.vertical7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U8_I16_Vertical7Rows implements IntConsumer {
    private final GrayI16 output;
    private final GrayU8 input;
    private final int radius;
    private final int width;
    private final byte[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final int k6;
    private final int k7;
    private final short[] dataDst;

    /**
     * Arrays are kept by reference. Changes made to dataSrc after construction are seen by later
     * calls.
     */
    public ConvolveImageUnrolled_SB_MT_U8_I16_Vertical7Rows(GrayI16 output, GrayU8 input, int radius, int width, byte[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, int k6, int k7, short[] dataDst) {
        this.output = output;
        this.input = input;
        this.radius = radius;
        this.width = width;
        this.dataSrc = dataSrc;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
        this.k4 = k4;
        this.k5 = k5;
        this.k6 = k6;
        this.k7 = k7;
        this.dataDst = dataDst;
    }

    @Override
    public final void accept(int row) {
        // row follows dataDst.
        ConvolveImageUnrolled_SB_MT_U8_I16.vertical7Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, k6, k7, dataDst, row);
    }
}
