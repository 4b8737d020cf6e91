/*
 * Binds the fixed arguments of ConvolveImageStandard_SB_MT.convolveU8ToI8DivRows so the call can
 * be split into index ranges by any driver of boofcv.concurrency.IntRangeConsumer. The constructor
 * only stores, and accept appends a and b, so every range call shares one input, output and
 * kernel.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayU8;

/**
 * Byte variant: GrayU8 input, GrayI8 output, and byte[] dataSrc and dataDst, while dataKernel stays
 * int[]. Forwards each accept(a, b) to ConvolveImageStandard_SB_MT.convolveU8ToI8DivRows.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveU8ToI8DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays work;
    private final GrayU8 input;
    private final int offsetL;
    private final int width;
    private final int offsetR;
    private final boofcv.struct.convolve.Kernel2D_S32 kernel;
    /**
     * dataSrc and dataDst are byte[] while dataKernel is int[], so putting the kernel array in a
     * data slot, or the reverse, is a compile error.
     */
    private final byte[] dataSrc;
    private final int[] dataKernel;
    private final GrayI8 output;
    private final byte[] dataDst;
    private final int halfDivisor;
    private final int divisor;

    public ConvolveImageStandard_SB_MT_ConvolveU8ToI8DivRows(boofcv.concurrency.IWorkArrays work, GrayU8 input, int offsetL, int width,
            int offsetR, boofcv.struct.convolve.Kernel2D_S32 kernel, byte[] dataSrc, int[] dataKernel, GrayI8 output, byte[] dataDst,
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
        // Because every field is final, each thread running accept sees the values set in the
        // constructor without extra synchronization.
        ConvolveImageStandard_SB_MT.convolveU8ToI8DivRows(work, input, offsetL, width, offsetR, kernel, dataSrc, dataKernel, output,
                dataDst, halfDivisor, divisor, a, b);
    }
}
