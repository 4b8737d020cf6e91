package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayU8;

import java.util.function.IntConsumer;

/**
 * Byte form using radius and width, five index values, and stride and offset. Each row forwards to
 * ConvolveImageUnrolled_SB_MT_U8_I8_Div.vertical5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U8_I8_Div_Vertical5Rows implements IntConsumer {
    private final GrayI8 output;
    private final GrayU8 input;
    private final int radius;
    private final int width;
    private final byte[] kernel;
    private final int index0;
    private final int index1;
    private final int index2;
    private final int index3;
    private final int index4;
    private final byte[] buffer;
    private final int stride;
    private final int offset;

    /**
     * output is the first parameter. No argument is checked at construction.
     */
    public ConvolveImageUnrolled_SB_MT_U8_I8_Div_Vertical5Rows(GrayI8 output, GrayU8 input, int radius, int width, byte[] kernel,
            int index0, int index1, int index2, int index3, int index4, byte[] buffer, int stride, int offset) {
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
        // row is appended after offset.
        ConvolveImageUnrolled_SB_MT_U8_I8_Div.vertical5Rows(output, input, radius, width, kernel, index0, index1, index2, index3,
                index4, buffer, stride, offset, row);
    }
}
