package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

import java.util.function.IntConsumer;

/**
 * GrayU16 input, GrayI16 output and seven index values. Each accept(row) forwards to
 * ConvolveImageUnrolled_SB_MT_U16_I16.vertical7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U16_I16_Vertical7Rows implements IntConsumer {
    private final GrayI16 output;
    private final GrayU16 input;
    private final int radius;
    private final int width;
    private final short[] kernel;
    private final int index0;
    private final int index1;
    private final int index2;
    private final int index3;
    private final int index4;
    private final int index5;
    private final int index6;
    private final short[] buffer;

    /**
     * Same layout as the GrayS16 ConvolveImageUnrolled_SB_MT_S16_I16_Vertical7Rows consumer. Only the input
     * type differs, so these two are not
     * interchangeable.
     */
    public ConvolveImageUnrolled_SB_MT_U16_I16_Vertical7Rows(GrayI16 output, GrayU16 input, int radius, int width, short[] kernel,
            int index0, int index1, int index2, int index3, int index4, int index5, int index6, short[] buffer) {
        this.output = output;
        this.input = input;
        this.radius = radius;
        this.width = width;
        this.kernel = kernel;
        this.index0 = index0;
        this.index1 = index1;
        this.index2 = index2;
        this.index3 = index3;
        this.index4 = index4;
        this.index5 = index5;
        this.index6 = index6;
        this.buffer = buffer;
    }

    @Override
    public final void accept(int row) {
        // row goes last, after the shared short[] buffer.
        ConvolveImageUnrolled_SB_MT_U16_I16.vertical7Rows(output, input, radius, width, kernel, index0, index1, index2, index3,
                index4, index5, index6, buffer, row);
    }
}
