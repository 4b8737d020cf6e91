package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayF32;

import java.util.function.IntConsumer;

/**
 * Nine-coefficient counterpart of the seven-coefficient ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows
 * consumer. It forwards each row to
 * ConvolveImageUnrolled_SB_MT_F32_F32.horizontal9Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_F32_F32_Horizontal9Rows implements IntConsumer {
    private final GrayF32 input;
    private final int radius;
    private final GrayF32 output;
    private final int width;
    private final float[] kernel;
    private final float coeff0;
    private final float coeff1;
    private final float coeff2;
    private final float coeff3;
    private final float coeff4;
    private final float coeff5;
    private final float coeff6;
    private final float coeff7;
    private final float coeff8;
    /**
     * The same buffer array is passed on every accept, whatever row is given.
     */
    private final float[] buffer;

    /**
     * Parameter order differs from the sibling: radius sits between input and output. Callers must
     * follow this order.
     */
    public ConvolveImageUnrolled_SB_MT_F32_F32_Horizontal9Rows(GrayF32 input, int radius, GrayF32 output, int width, float[] kernel,
            float coeff0, float coeff1, float coeff2, float coeff3, float coeff4, float coeff5, float coeff6,
            float coeff7, float coeff8, float[] buffer) {
        this.input = input;
        this.radius = radius;
        this.output = output;
        this.width = width;
        this.kernel = kernel;
        this.coeff0 = coeff0;
        this.coeff1 = coeff1;
        this.coeff2 = coeff2;
        this.coeff3 = coeff3;
        this.coeff4 = coeff4;
        this.coeff5 = coeff5;
        this.coeff6 = coeff6;
        this.coeff7 = coeff7;
        this.coeff8 = coeff8;
        this.buffer = buffer;
    }

    @Override
    public final void accept(int row) {
        // coeff0 to coeff8 go in numeric order, ahead of buffer and row.
        ConvolveImageUnrolled_SB_MT_F32_F32.horizontal9Rows(input, radius, output, width, kernel, coeff0, coeff1, coeff2, coeff3,
                coeff4, coeff5, coeff6, coeff7, coeff8, buffer, row);
    }
}
