/*
 * Packs the arguments of one seven-weight vertical GrayS32 convolution into an IntConsumer, so
 * that a row index alone is enough to run the step for that row. The constructor copies every
 * argument into a final field once. Each accept(row) then passes those same values, in the
 * constructor's order, with the row number added.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

import java.util.function.IntConsumer;

/**
 * GrayS32 input and output with int[] dataSrc and dataDst, and seven kernel weights. Each accept(row)
 * forwards to ConvolveImageUnrolled_SB_MT_S32_S32.vertical7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S32_S32_Vertical7Rows implements IntConsumer {
    private final GrayS32 output;
    private final GrayS32 input;
    private final int radius;
    private final int width;
    private final int[] dataSrc;
    /**
     * k1 to k7 are kept in the order given and reach vertical7Rows in that order, and swapping two
     * weights still compiles.
     */
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final int k6;
    private final int k7;
    private final int[] dataDst;

    public ConvolveImageUnrolled_SB_MT_S32_S32_Vertical7Rows(GrayS32 output, GrayS32 input, int radius, int width, int[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, int k6, int k7, int[] dataDst) {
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
        // row goes last, after dataDst.
        ConvolveImageUnrolled_SB_MT_S32_S32.vertical7Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, k6, k7, dataDst, row);
    }
}
