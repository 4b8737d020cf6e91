package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

import java.util.function.IntConsumer;

/**
 * Takes radius and width after both images, with five kernel weights and trailing halfDivisor and
 * divisor. Forwards each row to ConvolveImageUnrolled_SB_MT_S32_S32_Div.vertical5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S32_S32_Div_Vertical5Rows implements IntConsumer {
    private final GrayS32 output;
    private final GrayS32 input;
    private final int radius;
    private final int width;
    private final int[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final int[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * dataDst is held by reference and shared by every accept on this instance.
     */
    public ConvolveImageUnrolled_SB_MT_S32_S32_Div_Vertical5Rows(GrayS32 output, GrayS32 input, int radius, int width, int[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, int[] dataDst, int halfDivisor, int divisor) {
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
        this.dataDst = dataDst;
        this.halfDivisor = halfDivisor;
        this.divisor = divisor;
    }

    @Override
    public final void accept(int row) {
        // row is the only value that changes between calls.
        ConvolveImageUnrolled_SB_MT_S32_S32_Div.vertical5Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, dataDst, halfDivisor, divisor, row);
    }
}
