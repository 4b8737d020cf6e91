package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayF32;

import java.util.function.IntConsumer;

/**
 * IntConsumer form: each accept(row) calls ConvolveImageUnrolled_SB_MT_F32_F32.vertical7Rows with the captured
 * values and that row. It can therefore be handed to anything that drives an IntConsumer, such as
 * IntStream.forEach.
 */
public final class ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows implements IntConsumer {
    private final GrayF32 output;
    private final GrayF32 input;
    private final int radius;
    private final int width;
    private final float[] dataSrc;
    private final float k1;
    private final float k2;
    private final float k3;
    private final float k4;
    private final float k5;
    private final float k6;
    private final float k7;
    private final float[] dataDst;

    /**
     * The seven float coefficients, k1 to k7, are held as values. dataSrc and dataDst are
     * held as shared references.
     */
    public ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows(GrayF32 output, GrayF32 input, int radius, int width, float[] dataSrc,
            float k1, float k2, float k3, float k4, float k5, float k6, float k7,
            float[] dataDst) {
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
        // row is the only per-call input and goes last. Here input comes before radius, unlike
        // the nine-coefficient variant.
        ConvolveImageUnrolled_SB_MT_F32_F32.vertical7Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, k6, k7, dataDst, row);
    }
}
