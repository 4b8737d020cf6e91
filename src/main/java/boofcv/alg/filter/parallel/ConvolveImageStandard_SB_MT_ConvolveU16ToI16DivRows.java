package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

/**
 * Same captured set as the GrayS16 variant, except that input is a GrayU16. Each accept(a, b)
 * forwards to ConvolveImageStandard_SB_MT.convolveU16ToI16DivRows.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveU16ToI16DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays work;
    private final GrayU16 input;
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
     * dataSrc, dataKernel and dataDst are kept as references. One dataKernel array is therefore shared by
     * every accept made on this instance.
     */
    public ConvolveImageStandard_SB_MT_ConvolveU16ToI16DivRows(boofcv.concurrency.IWorkArrays work, GrayU16 input, int offsetL, int width,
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
        // a and b pass through as the last two arguments with no check or adjustment.
        ConvolveImageStandard_SB_MT.convolveU16ToI16DivRows(work, input, offsetL, width, offsetR, kernel, dataSrc, dataKernel, output,
                dataDst, halfDivisor, divisor, a, b);
    }
}
