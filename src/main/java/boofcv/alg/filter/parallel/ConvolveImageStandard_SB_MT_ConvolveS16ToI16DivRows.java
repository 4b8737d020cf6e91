package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

/**
 * Holds everything one ConvolveImageStandard_SB_MT.convolveS16ToI16DivRows call needs, so the call can be passed
 * around as a boofcv.concurrency.IntRangeConsumer. Every field is final and set once, so each accept sees the
 * same captured values.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveS16ToI16DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays work;
    private final GrayS16 input;
    private final int offsetL;
    private final int width;
    private final int offsetR;
    private final boofcv.struct.convolve.Kernel2D_S32 kernel;
    private final short[] dataSrc;
    private final int[] dataKernel;
    private final GrayI16 output;
    private final short[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    /**
     * Arrays are stored by reference, not copied. Writes to dataSrc, dataKernel or dataDst made
     * through any call are visible to the caller and to later calls.
     */
    public ConvolveImageStandard_SB_MT_ConvolveS16ToI16DivRows(boofcv.concurrency.IWorkArrays work, GrayS16 input, int offsetL, int width,
            int offsetR, boofcv.struct.convolve.Kernel2D_S32 kernel, short[] dataSrc, int[] dataKernel, GrayI16 output, short[] dataDst,
            int halfDivisor, int divisor) {
        this.work = work;
        this.input = input;
        this.offsetL = offsetL;
        this.width = width;
        this.offsetR = offsetR;
        this.kernel = kernel;
        this.dataSrc = dataSrc;
        this.dataKernel = dataKernel;
        this.output = output;
        this.dataDst = dataDst;
        this.halfDivisor = halfDivisor;
        this.divisor = divisor;
    }

    @Override
    public final void accept(int a, int b) {
        // The twelve captured values go first, in constructor order, then a and b unchanged.
        ConvolveImageStandard_SB_MT.convolveS16ToI16DivRows(work, input, offsetL, width, offsetR, kernel, dataSrc, dataKernel, output,
                dataDst, halfDivisor, divisor, a, b);
    }
}
