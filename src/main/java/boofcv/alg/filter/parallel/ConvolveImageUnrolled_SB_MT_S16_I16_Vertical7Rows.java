package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Forwards accept(row) to ConvolveImageUnrolled_SB_MT_S16_I16.vertical7Rows with a GrayS16 input, a GrayI16
 * output and seven kernel weights.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Vertical7Rows implements IntConsumer {
    private final GrayI16 output;
    private final GrayS16 input;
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
     * output is the first parameter, ahead of input. k1 to k7 all have type int, so only
     * their position keeps them apart, and a transposed pair still compiles.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Vertical7Rows(GrayI16 output, GrayS16 input, int radius, int width, short[] dataSrc,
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
        // dataDst is a short[], matching dataSrc, and row is appended last.
        ConvolveImageUnrolled_SB_MT_S16_I16.vertical7Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, k6, k7, dataDst, row);
    }
}
