package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

import java.util.function.IntConsumer;

/**
 * Horizontal GrayU16 form with nine kernel weights, k1 to k9. Each row forwards to
 * ConvolveImageUnrolled_SB_MT_U16_I16.horizontal9Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U16_I16_Horizontal9Rows implements IntConsumer {
    private final GrayI16 output;
    private final int radius;
    private final GrayU16 input;
    private final int width;
    private final short[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final int k6;
    private final int k7;
    private final int k8;
    private final int k9;
    private final short[] dataDst;

    /**
     * Eleven int parameters, radius, width and nine kernel weights, are matched by position only.
     * A transposed pair still compiles.
     */
    public ConvolveImageUnrolled_SB_MT_U16_I16_Horizontal9Rows(GrayI16 output, int radius, GrayU16 input, int width,
            short[] dataSrc, int k1, int k2, int k3, int k4, int k5, int k6, int k7,
            int k8, int k9, short[] dataDst) {
        this.output = output;
        this.radius = radius;
        this.input = input;
        this.width = width;
        this.dataSrc = dataSrc;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
        this.k4 = k4;
        this.k5 = k5;
        this.k6 = k6;
        this.k7 = k7;
        this.k8 = k8;
        this.k9 = k9;
        this.dataDst = dataDst;
    }

    @Override
    public final void accept(int row) {
        // dataSrc and dataDst are both short[] and must stay in this order.
        ConvolveImageUnrolled_SB_MT_U16_I16.horizontal9Rows(output, radius, input, width, dataSrc, k1, k2, k3,
                k4, k5, k6, k7, k8, k9, dataDst, row);
    }
}
