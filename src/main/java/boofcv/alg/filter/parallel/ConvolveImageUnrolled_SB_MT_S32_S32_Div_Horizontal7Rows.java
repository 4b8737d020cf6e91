/*
 * Stores the fixed arguments of ConvolveImageUnrolled_SB_MT_S32_S32_Div.horizontal7Rows so each
 * row can be handled by a separate accept call, for example from
 * IntStream.range(...).parallel().forEach. Construction captures everything, and accept supplies
 * only the row index and forwards all fifteen stored values unchanged.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

import java.util.function.IntConsumer;

/**
 * Seven-weight GrayS32 form with halfDivisor and divisor. Each row forwards to
 * ConvolveImageUnrolled_SB_MT_S32_S32_Div.horizontal7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S32_S32_Div_Horizontal7Rows implements IntConsumer {
    private final GrayS32 output;
    private final int radius;
    private final GrayS32 input;
    private final int width;
    private final int[] dataSrc;
    /**
     * The seven weights are kept as separate ints, not an array, so accept passes them as seven
     * positional arguments in k1-to-k7 order.
     */
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final int k6;
    private final int k7;
    /**
     * Held by reference and not copied, so every accept passes this same array, and it is the
     * caller's own array that the target method receives.
     */
    private final int[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * No value is validated here. A bad radius, width or divisor surfaces only inside the target method.
     */
    public ConvolveImageUnrolled_SB_MT_S32_S32_Div_Horizontal7Rows(GrayS32 output, int radius, GrayS32 input, int width,
            int[] dataSrc, int k1, int k2, int k3, int k4, int k5, int k6, int k7,
            int[] dataDst, int halfDivisor, int divisor) {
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
        this.dataDst = dataDst;
        this.halfDivisor = halfDivisor;
        this.divisor = divisor;
    }

    @Override
    public final void accept(int row) {
        ConvolveImageUnrolled_SB_MT_S32_S32_Div.horizontal7Rows(output, radius, input, width, dataSrc, k1, k2, k3,
                k4, k5, k6, k7, dataDst, halfDivisor, divisor, row);
    }
}
