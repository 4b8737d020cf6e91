/*
 * Captures the twelve fixed arguments of ConvolveImageStandard_SB_MT.convolveS32ToS32DivRows once,
 * at construction, so one object can serve any number of accept(a, b) calls that each supply only
 * the two range bounds. Nothing is computed here: the constructor stores, and accept replays the
 * stored values unchanged.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

/**
 * Int-typed counterpart: GrayS32 input and output, int[] dataSrc and int[] dataDst. Each
 * accept(a, b) forwards to ConvolveImageStandard_SB_MT.convolveS32ToS32DivRows.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveS32ToS32DivRows implements boofcv.concurrency.IntRangeConsumer {
    /**
     * The one work object is passed to every accept on this instance, including calls made
     * concurrently from different threads.
     */
    private final boofcv.concurrency.IWorkArrays work;
    private final GrayS32 input;
    private final int offsetL;
    private final int width;
    private final int offsetR;
    private final boofcv.struct.convolve.Kernel2D_S32 kernel;
    private final int[] dataSrc;
    private final int[] dataKernel;
    private final GrayS32 output;
    private final int[] dataDst;
    /**
     * halfDivisor is not derived from divisor here, and neither is checked for zero, so both reach
     * the target method exactly as given.
     */
    private final int halfDivisor;
    private final int divisor;

    public ConvolveImageStandard_SB_MT_ConvolveS32ToS32DivRows(boofcv.concurrency.IWorkArrays work, GrayS32 input, int offsetL, int width,
            int offsetR, boofcv.struct.convolve.Kernel2D_S32 kernel, int[] dataSrc, int[] dataKernel, GrayS32 output, int[] dataDst,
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
        // Argument order mirrors the constructor. dataKernel and dataDst are both int[], so swapping
        // them would still compile.
        ConvolveImageStandard_SB_MT.convolveS32ToS32DivRows(work, input, offsetL, width, offsetR, kernel, dataSrc, dataKernel, output,
                dataDst, halfDivisor, divisor, a, b);
    }
}
