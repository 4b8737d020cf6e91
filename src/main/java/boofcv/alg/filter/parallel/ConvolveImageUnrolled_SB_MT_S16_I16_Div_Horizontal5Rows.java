package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Keeps radius and width beside the images, plus separate halfDivisor and divisor values
 * after dataDst. All four are distinct parameters of ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows implements IntConsumer {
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
    private final short[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * halfDivisor and then divisor come last before row. Both are int, so only their position tells them
     * apart.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows(GrayI16 output, int radius, GrayS16 input, int width,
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
        // Five kernel weights, k1 to k5, sit between dataSrc and dataDst.
        ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal5Rows(output, radius, input, width, dataSrc, k1, k2, k3,
                k4, k5, dataDst, halfDivisor, divisor, row);
    }
}
