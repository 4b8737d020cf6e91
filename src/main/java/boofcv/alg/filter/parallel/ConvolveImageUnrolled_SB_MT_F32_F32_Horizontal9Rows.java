package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayF32;

import java.util.function.IntConsumer;

/**
 * Nine-coefficient counterpart of the seven-coefficient ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows
 * consumer. It forwards each row to
 * ConvolveImageUnrolled_SB_MT_F32_F32.horizontal9Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_F32_F32_Horizontal9Rows implements IntConsumer {
    private final GrayF32 output;
    private final int radius;
    private final GrayF32 input;
    private final int width;
    private final float[] dataSrc;
    private final float k1;
    private final float k2;
    private final float k3;
    private final float k4;
    private final float k5;
    private final float k6;
    private final float k7;
    private final float k8;
    private final float k9;
    /**
     * The same dataDst array is passed on every accept, whatever row is given.
     */
    private final float[] dataDst;

    /**
     * Parameter order differs from the sibling: radius sits between output and input. Callers must
     * follow this order.
     */
    public ConvolveImageUnrolled_SB_MT_F32_F32_Horizontal9Rows(GrayF32 output, int radius, GrayF32 input, int width, float[] dataSrc,
            float k1, float k2, float k3, float k4, float k5, float k6, float k7,
            float k8, float k9, float[] dataDst) {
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
        // k1 to k9 go in numeric order, ahead of dataDst and row.
        ConvolveImageUnrolled_SB_MT_F32_F32.horizontal9Rows(output, radius, input, width, dataSrc, k1, k2, k3, k4,
                k5, k6, k7, k8, k9, dataDst, row);
    }
}
