package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayU8;

import java.util.function.IntConsumer;

/**
 * All-byte form: GrayU8 input, GrayI8 output, and byte[] kernel and buffer, with five index values
 * plus stride and offset. Each row forwards to ConvolveImageUnrolled_SB_MT_U8_I8_Div.horizontal5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal5Rows implements IntConsumer {
    private final GrayI8 output;
    private final int outputOffset;
    private final GrayU8 input;
    private final int inputOffset;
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
     * kernel and buffer are both byte[], so only their order keeps them apart.
     */
    public ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal5Rows(GrayI8 output, int outputOffset, GrayU8 input, int inputOffset,
            byte[] kernel, int index0, int index1, int index2, int index3, int index4, byte[] buffer, int stride,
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
        // The offsets sit beside their images, and stride and offset come after buffer.
        ConvolveImageUnrolled_SB_MT_U8_I8_Div.horizontal5Rows(output, outputOffset, input, inputOffset, kernel, index0, index1, index2,
                index3, index4, buffer, stride, offset, row);
    }
}
