package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayU8;

import java.util.function.IntConsumer;

/**
 * All-byte form: GrayU8 input, GrayI8 output, and byte[] dataSrc and dataDst, with five kernel weights
 * plus halfDivisor and divisor. Each row forwards to ConvolveImageUnrolled_SB_MT_U8_I8_Div.horizontal5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal5Rows implements IntConsumer {
    private final GrayI8 output;
    private final int radius;
    private final GrayU8 input;
    private final int width;
    private final byte[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final byte[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * dataSrc and dataDst are both byte[], so only their order keeps them apart.
     */
    public ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal5Rows(GrayI8 output, int radius, GrayU8 input, int width,
            byte[] dataSrc, int k1, int k2, int k3, int k4, int k5, byte[] dataDst, int halfDivisor,
            int divisor) {
        this.output = output;
        this.radius = radius;
        this.input = input;
        this.width = width;
        this.dataSrc = dataSrc;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
        this.k4 = k4;
        this.k5 = k5;
        this.dataDst = dataDst;
        this.halfDivisor = halfDivisor;
        this.divisor = divisor;
    }

    @Override
    public final void accept(int row) {
        // radius and width sit beside the images, and halfDivisor and divisor come after dataDst.
        ConvolveImageUnrolled_SB_MT_U8_I8_Div.horizontal5Rows(output, radius, input, width, dataSrc, k1, k2, k3,
                k4, k5, dataDst, halfDivisor, divisor, row);
    }
}
