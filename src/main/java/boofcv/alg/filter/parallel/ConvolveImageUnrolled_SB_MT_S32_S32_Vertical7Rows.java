package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

import java.util.function.IntConsumer;

/**
 * GrayS32 input and output with int[] kernel and buffer, and seven index values. Each accept(row)
 * forwards to ConvolveImageUnrolled_SB_MT_S32_S32.vertical7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S32_S32_Vertical7Rows implements IntConsumer {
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
    private final int index5;
    private final int index6;
    private final int[] buffer;

    /**
     * output comes before input. Both are GrayS32, so swapping them would compile silently.
     */
    public ConvolveImageUnrolled_SB_MT_S32_S32_Vertical7Rows(GrayS32 output, GrayS32 input, int radius, int width, int[] kernel,
            int index0, int index1, int index2, int index3, int index4, int index5, int index6, int[] buffer) {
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
        // row goes last, after buffer.
        ConvolveImageUnrolled_SB_MT_S32_S32.vertical7Rows(output, input, radius, width, kernel, index0, index1, index2, index3,
                index4, index5, index6, buffer, row);
    }
}
