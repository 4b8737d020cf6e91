package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Seven-index form of the offset-based ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows consumer,
 * with stride and offset after buffer. Forwards
 * each row to ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal7Rows implements IntConsumer {
    private final GrayI16 output;
    private final int outputOffset;
    private final GrayS16 input;
    private final int inputOffset;
    private final short[] kernel;
    private final int index0;
    private final int index1;
    private final int index2;
    private final int index3;
    private final int index4;
    private final int index5;
    private final int index6;
    private final short[] buffer;
    private final int stride;
    private final int offset;

    /**
     * Thirteen int parameters: two offsets, seven index values, and stride and offset. All are
     * matched by position only.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal7Rows(GrayI16 output, int outputOffset, GrayS16 input, int inputOffset,
            short[] kernel, int index0, int index1, int index2, int index3, int index4, int index5, int index6,
            short[] buffer, int stride, int offset) {
        this.output = output;
        this.outputOffset = outputOffset;
        this.input = input;
        this.inputOffset = inputOffset;
        this.kernel = kernel;
        this.index0 = index0;
        this.index1 = index1;
        this.index2 = index2;
        this.index3 = index3;
        this.index4 = index4;
        this.index5 = index5;
        this.index6 = index6;
        this.buffer = buffer;
        this.stride = stride;
        this.offset = offset;
    }

    @Override
    public final void accept(int row) {
        // The one buffer array is reused for every row handed to this instance.
        ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal7Rows(output, outputOffset, input, inputOffset, kernel, index0, index1, index2,
                index3, index4, index5, index6, buffer, stride, offset, row);
    }
}
