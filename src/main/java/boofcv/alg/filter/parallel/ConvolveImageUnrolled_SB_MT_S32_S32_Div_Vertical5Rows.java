package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

import java.util.function.IntConsumer;

/**
 * Uses radius and width instead of the two offsets, with five index values and trailing stride and
 * offset. Forwards each row to ConvolveImageUnrolled_SB_MT_S32_S32_Div.vertical5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S32_S32_Div_Vertical5Rows implements IntConsumer {
    private final GrayS32 output;
    private final GrayS32 input;
    private final int radius;
    private final int width;
    private final int[] kernel;
    private final int index0;
    private final int index1;
    private final int index2;
    private final int index3;
    private final int index4;
    private final int[] buffer;
    private final int stride;
    private final int offset;

    /**
     * buffer is held by reference and shared by every accept on this instance.
     */
    public ConvolveImageUnrolled_SB_MT_S32_S32_Div_Vertical5Rows(GrayS32 output, GrayS32 input, int radius, int width, int[] kernel,
            int index0, int index1, int index2, int index3, int index4, int[] buffer, int stride, int offset) {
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
        this.buffer = buffer;
        this.stride = stride;
        this.offset = offset;
    }

    @Override
    public final void accept(int row) {
        // row is the only value that changes between calls.
        ConvolveImageUnrolled_SB_MT_S32_S32_Div.vertical5Rows(output, input, radius, width, kernel, index0, index1, index2, index3,
                index4, buffer, stride, offset, row);
    }
}
