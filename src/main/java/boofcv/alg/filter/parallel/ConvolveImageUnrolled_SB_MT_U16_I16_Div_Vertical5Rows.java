/*
 * Wraps the arguments of one five-weight vertical GrayU16-to-GrayI16 division step as an
 * IntConsumer, so the step can be run by row index alone. Every value is stored once in a final
 * field. accept(row) hands them all to vertical5Rows with row added last, so the instance itself
 * changes nothing between calls.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

import java.util.function.IntConsumer;

/**
 * GrayU16 input with radius and width, five kernel weights, and halfDivisor and divisor after dataDst. Each
 * row forwards to ConvolveImageUnrolled_SB_MT_U16_I16_Div.vertical5Rows.
 */
public final class ConvolveImageUnrolled_SB_MT_U16_I16_Div_Vertical5Rows implements IntConsumer {
    private final GrayI16 output;
    private final GrayU16 input;
    private final int radius;
    private final int width;
    private final short[] dataSrc;
    private final int k1;
    private final int k2;
    private final int k3;
    private final int k4;
    private final int k5;
    private final short[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * Unlike the horizontal consumers, radius and width both follow input here, and halfDivisor
     * and divisor are stored exactly as given, with nothing relating one to the other.
     */
    public ConvolveImageUnrolled_SB_MT_U16_I16_Div_Vertical5Rows(GrayI16 output, GrayU16 input, int radius, int width, short[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, short[] dataDst, int halfDivisor, int divisor) {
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
        ConvolveImageUnrolled_SB_MT_U16_I16_Div.vertical5Rows(output, input, radius, width, dataSrc, k1, k2, k3, k4,
                k5, dataDst, halfDivisor, divisor, row);
    }
}
