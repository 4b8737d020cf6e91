package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

import java.util.function.IntConsumer;

/**
 * GrayU16 input, GrayI16 output and seven kernel weights. Each accept(row) forwards to
 * ConvolveImageUnrolled_SB_MT_U16_I16.vertical7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U16_I16_Vertical7Rows implements IntConsumer {
    private final GrayI16 output;
    private final GrayU16 input;
    private final int radius;
    private final int width;
    private final short[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final int k6;
    private final int k7;
    private final short[] dataDst;

    /**
     * Same layout as the GrayS16 ConvolveImageUnrolled_SB_MT_S16_I16_Vertical7Rows consumer. Only the input
     * type differs, so these two are not
     * interchangeable.
     */
    public ConvolveImageUnrolled_SB_MT_U16_I16_Vertical7Rows(GrayI16 output, GrayU16 input, int radius, int width, short[] dataSrc,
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
        // row goes last, after the shared short[] dataDst.
        ConvolveImageUnrolled_SB_MT_U16_I16.vertical7Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, k6, k7, dataDst, row);
    }
}
