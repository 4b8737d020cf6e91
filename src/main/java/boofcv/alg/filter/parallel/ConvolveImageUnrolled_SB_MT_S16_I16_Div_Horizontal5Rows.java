package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Keeps outputOffset and inputOffset beside the images, plus separate stride and offset values
 * after buffer. All four are distinct parameters of ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows implements IntConsumer {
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
    private final short[] buffer;
    private final int stride;
    private final int offset;

    /**
     * stride and then offset come last before row. Both are int, so only their position tells them
     * apart.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows(GrayI16 output, int outputOffset, GrayS16 input, int inputOffset,
            short[] kernel, int index0, int index1, int index2, int index3, int index4, short[] buffer, int stride,
            int offset) {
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
        this.buffer = buffer;
        this.stride = stride;
        this.offset = offset;
    }

    @Override
    public final void accept(int row) {
        // Five index values, index0 to index4, sit between kernel and buffer.
        ConvolveImageUnrolled_SB_MT_S16_I16_Div.horizontal5Rows(output, outputOffset, input, inputOffset, kernel, index0, index1, index2,
                index3, index4, buffer, stride, offset, row);
    }
}
