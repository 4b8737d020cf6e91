package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU8;

import java.util.function.IntConsumer;

/**
 * Mixed widths: GrayU8 input and byte[] kernel, but GrayI16 output and short[] buffer. Captures
 * nine index values and forwards each row to ConvolveImageUnrolled_SB_MT_U8_I16.horizontal9Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U8_I16_Horizontal9Rows implements IntConsumer {
    private final GrayI16 output;
    private final int outputOffset;
    private final GrayU8 input;
    private final int inputOffset;
    private final byte[] kernel;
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
     * kernel and buffer differ in element type here, so swapping them would not compile. The
     * eleven ints remain positional.
     */
    public ConvolveImageUnrolled_SB_MT_U8_I16_Horizontal9Rows(GrayI16 output, int outputOffset, GrayU8 input, int inputOffset,
            byte[] kernel, int index0, int index1, int index2, int index3, int index4, int index5, int index6,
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
        // All index values are passed in numeric order, before buffer and row.
        ConvolveImageUnrolled_SB_MT_U8_I16.horizontal9Rows(output, outputOffset, input, inputOffset, kernel, index0, index1, index2,
                index3, index4, index5, index6, index7, index8, buffer, row);
    }
}
