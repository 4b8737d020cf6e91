package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayS16;

/**
 * Holds everything one ConvolveImageStandard_SB_MT.convolveS16ToI16DivRows call needs, so the call can be passed
 * around as a boofcv.concurrency.IntRangeConsumer. Every field is final and set once, so each accept sees the
 * same captured values.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveS16ToI16DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays executor;
    private final GrayS16 input;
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
     * Arrays are stored by reference, not copied. Writes to kernel, sums or outputData made
     * through any call are visible to the caller and to later calls.
     */
    public ConvolveImageStandard_SB_MT_ConvolveS16ToI16DivRows(boofcv.concurrency.IWorkArrays executor, GrayS16 input, int radius, int width,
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
        // The twelve captured values go first, in constructor order, then a and b unchanged.
        ConvolveImageStandard_SB_MT.convolveS16ToI16DivRows(executor, input, radius, width, height, border, kernel, sums, output,
                outputData, outputOffset, outputStride, a, b);
    }
}
