package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Seven-weight form of the ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows consumer,
 * with halfDivisor and divisor after dataDst. Forwards
 * each row to ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal7Rows implements IntConsumer {
    private final GrayI16 output;
    private final int radius;
    private final GrayS16 input;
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
    private final int halfDivisor;
    private final int divisor;

    /**
     * Eleven int parameters: radius, width, seven kernel weights, and halfDivisor and divisor. All are
     * matched by position only.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal7Rows(GrayI16 output, int radius, GrayS16 input, int width,
            short[] dataSrc, int k1, int k2, int k3, int k4, int k5, int k6, int k7,
            short[] dataDst, int halfDivisor, int divisor) {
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
        // The one dataDst array is reused for every row handed to this instance.
        ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal7Rows(output, radius, input, width, dataSrc, k1, k2, k3,
                k4, k5, k6, k7, dataDst, halfDivisor, divisor, row);
    }
}
