package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayF32;

import java.util.function.IntConsumer;

/**
 * IntConsumer form: each accept(row) calls ConvolveImageUnrolled_SB_MT_F32_F32.vertical7Rows with the captured
 * values and that row. It can therefore be handed to anything that drives an IntConsumer, such as
 * IntStream.forEach.
 */
public final class ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows implements IntConsumer {
    private final GrayF32 input;
    private final GrayF32 output;
    private final int radius;
    private final int width;
    private final float[] kernel;
    private final float coeff0;
    private final float coeff1;
    private final float coeff2;
    private final float coeff3;
    private final float coeff4;
    private final float coeff5;
    private final float coeff6;
    private final float[] buffer;

    /**
     * The seven float coefficients, coeff0 to coeff6, are held as values. kernel and buffer are
     * held as shared references.
     */
    public ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows(GrayF32 input, GrayF32 output, int radius, int width, float[] kernel,
            float coeff0, float coeff1, float coeff2, float coeff3, float coeff4, float coeff5, float coeff6,
            float[] buffer) {
        this.input = input;
        this.output = output;
        this.radius = radius;
        this.width = width;
        this.kernel = kernel;
        this.coeff0 = coeff0;
        this.coeff1 = coeff1;
        this.coeff2 = coeff2;
        this.coeff3 = coeff3;
        this.coeff4 = coeff4;
        this.coeff5 = coeff5;
        this.coeff6 = coeff6;
        this.buffer = buffer;
    }

    @Override
    public final void accept(int row) {
        // row is the only per-call input and goes last. Here output comes before radius, unlike
        // the nine-coefficient variant.
        ConvolveImageUnrolled_SB_MT_F32_F32.vertical7Rows(input, output, radius, width, kernel, coeff0, coeff1, coeff2, coeff3,
                coeff4, coeff5, coeff6, buffer, row);
    }
}
