package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Offset-based variant: it captures outputOffset and inputOffset instead of radius and width, plus
 * nine values from index0 to index8. Each row goes to ConvolveImageUnrolled_SB_MT_S16_I16.horizontal9Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Horizontal9Rows implements IntConsumer {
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
    private final int index7;
    private final int index8;
    private final short[] buffer;

    /**
     * Eleven int parameters in all: the two offsets and nine index values. Every one is
     * positional, so a swap changes results without a compile error.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Horizontal9Rows(GrayI16 output, int outputOffset, GrayS16 input, int inputOffset,
            short[] kernel, int index0, int index1, int index2, int index3, int index4, int index5, int index6,
            int index7, int index8, short[] buffer) {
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
        this.index7 = index7;
        this.index8 = index8;
        this.buffer = buffer;
    }

    @Override
    public final void accept(int row) {
        // buffer and row close the argument list.
        ConvolveImageUnrolled_SB_MT_S16_I16.horizontal9Rows(output, outputOffset, input, inputOffset, kernel, index0, index1, index2,
                index3, index4, index5, index6, index7, index8, buffer, row);
    }
}
