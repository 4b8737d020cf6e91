/*
 * Holds the arguments of one five-weight vertical GrayU8-to-GrayI8 division step so that it can be
 * run as an IntConsumer from a row index alone. Each argument is stored once in a final field.
 * accept(row) passes them all to vertical5Rows in the constructor's order, so the instance keeps
 * no state that changes between rows.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayU8;

import java.util.function.IntConsumer;

/**
 * Byte form using radius and width, five kernel weights, and halfDivisor and divisor. Each row forwards to
 * ConvolveImageUnrolled_SB_MT_U8_I8_Div.vertical5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U8_I8_Div_Vertical5Rows implements IntConsumer {
    private final GrayI8 output;
    private final GrayU8 input;
    private final int radius;
    private final int width;
    private final byte[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    /**
     * dataDst comes after k5 and before halfDivisor, and because dataSrc is also byte[], swapping
     * the two arrays at construction would still compile.
     */
    private final byte[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    public ConvolveImageUnrolled_SB_MT_U8_I8_Div_Vertical5Rows(GrayI8 output, GrayU8 input, int radius, int width, byte[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, byte[] dataDst, int halfDivisor, int divisor) {
        this.output = output;
        this.input = input;
        this.radius = radius;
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
        // row is appended after divisor.
        ConvolveImageUnrolled_SB_MT_U8_I8_Div.vertical5Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, dataDst, halfDivisor, divisor, row);
    }
}
