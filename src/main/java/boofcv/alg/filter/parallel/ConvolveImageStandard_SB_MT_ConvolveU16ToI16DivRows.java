package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayU16;

/**
 * Same captured set as the GrayS16 variant, except that input is a GrayU16. Each accept(a, b)
 * forwards to ConvolveImageStandard_SB_MT.convolveU16ToI16DivRows.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveU16ToI16DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays executor;
    private final GrayU16 input;
    private final int radius;
    private final int width;
    private final int height;
    private final boofcv.struct.convolve.Kernel2D_S32 border;
    private final short[] kernel;
    private final int[] sums;
    private final GrayI16 output;
    private final short[] outputData;
    private final int outputOffset;
    private final int outputStride;

    /**
     * kernel, sums and outputData are kept as references. One sums array is therefore shared by
     * every accept made on this instance.
     */
    public ConvolveImageStandard_SB_MT_ConvolveU16ToI16DivRows(boofcv.concurrency.IWorkArrays executor, GrayU16 input, int radius, int width,
            int height, boofcv.struct.convolve.Kernel2D_S32 border, short[] kernel, int[] sums, GrayI16 output, short[] outputData,
            int outputOffset, int outputStride) {
        this.executor = executor;
        this.input = input;
        this.radius = radius;
        this.width = width;
        this.height = height;
        this.border = border;
        this.kernel = kernel;
        this.sums = sums;
        this.output = output;
        this.outputData = outputData;
        this.outputOffset = outputOffset;
        this.outputStride = outputStride;
    }

    @Override
    public final void accept(int a, int b) {
        // a and b pass through as the last two arguments with no check or adjustment.
        ConvolveImageStandard_SB_MT.convolveU16ToI16DivRows(executor, input, radius, width, height, border, kernel, sums, output,
                outputData, outputOffset, outputStride, a, b);
    }
}
