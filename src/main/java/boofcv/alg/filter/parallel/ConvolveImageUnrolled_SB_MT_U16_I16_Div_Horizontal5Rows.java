package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

import java.util.function.IntConsumer;

/**
 * Horizontal GrayU16 form with five kernel weights and trailing halfDivisor and divisor. Each row
 * forwards to ConvolveImageUnrolled_SB_MT_U16_I16_Div.horizontal5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U16_I16_Div_Horizontal5Rows implements IntConsumer {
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
    private final short[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * halfDivisor and divisor are separate from radius and width, and all four reach the
     * target unchanged.
     */
    public ConvolveImageUnrolled_SB_MT_U16_I16_Div_Horizontal5Rows(GrayI16 output, int radius, GrayU16 input, int width,
            short[] dataSrc, int k1, int k2, int k3, int k4, int k5, short[] dataDst, int halfDivisor,
            int divisor) {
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
        this.dataDst = dataDst;
        this.halfDivisor = halfDivisor;
        this.divisor = divisor;
    }

    @Override
    public final void accept(int row) {
        // row is appended after divisor.
        ConvolveImageUnrolled_SB_MT_U16_I16_Div.horizontal5Rows(output, radius, input, width, dataSrc, k1, k2, k3,
                k4, k5, dataDst, halfDivisor, divisor, row);
    }
}
