package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

import java.util.function.IntConsumer;

/**
 * Seven-index GrayS32 form with stride and offset. Each row forwards to
 * ConvolveImageUnrolled_SB_MT_S32_S32_Div.horizontal7Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S32_S32_Div_Horizontal7Rows implements IntConsumer {
    private final GrayS32 output;
    private final int outputOffset;
    private final GrayS32 input;
    private final int inputOffset;
    private final int[] kernel;
    private final int index0;
    private final int index1;
    private final int index2;
    private final int index3;
    private final int index4;
    private final int index5;
    private final int index6;
    private final int[] buffer;
    private final int stride;
    private final int offset;

    /**
     * No value is validated here. Bad offsets or indices surface only inside the target method.
     */
    public ConvolveImageUnrolled_SB_MT_S32_S32_Div_Horizontal7Rows(GrayS32 output, int outputOffset, GrayS32 input, int inputOffset,
            int[] kernel, int index0, int index1, int index2, int index3, int index4, int index5, int index6,
            int[] buffer, int stride, int offset) {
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
        // Argument order matches the constructor exactly, with row appended.
        ConvolveImageUnrolled_SB_MT_S32_S32_Div.horizontal7Rows(output, outputOffset, input, inputOffset, kernel, index0, index1, index2,
                index3, index4, index5, index6, buffer, stride, offset, row);
    }
}
