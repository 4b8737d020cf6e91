package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

import java.util.function.IntConsumer;

/**
 * Captures five index values, index0 to index4, with outputOffset and outputStride placed after
 * buffer. Forwards each row to ConvolveImageUnrolled_SB_MT_S16_I16_Div.vertical5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_S16_I16_Div_Vertical5Rows implements IntConsumer {
    private final GrayI16 output;
    private final GrayS16 input;
    private final int radius;
    private final int width;
    private final short[] kernel;
    private final int index0;
    private final int index1;
    private final int index2;
    private final int index3;
    private final int index4;
    private final short[] buffer;
    private final int outputOffset;
    private final int outputStride;

    /**
     * Here outputOffset and outputStride follow buffer, not the image arguments as in the
     * offset-based ConvolveImageUnrolled_SB_MT_S16_I16_Div variants.
     */
    public ConvolveImageUnrolled_SB_MT_S16_I16_Div_Vertical5Rows(GrayI16 output, GrayS16 input, int radius, int width, short[] kernel,
            int index0, int index1, int index2, int index3, int index4, short[] buffer, int outputOffset,
            int outputStride) {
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
        this.outputOffset = outputOffset;
        this.outputStride = outputStride;
    }

    @Override
    public final void accept(int row) {
        // row is appended after outputStride.
        ConvolveImageUnrolled_SB_MT_S16_I16_Div.vertical5Rows(output, input, radius, width, kernel, index0, index1, index2, index3,
                index4, buffer, outputOffset, outputStride, row);
    }
}
