package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

/**
 * Int-typed counterpart: GrayS32 input and output, int[] kernel and int[] outputData. Each
 * accept(a, b) forwards to ConvolveImageStandard_SB_MT.convolveS32ToS32DivRows.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveS32ToS32DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays executor;
    private final GrayS32 input;
    private final int radius;
    private final int width;
    private final int height;
    private final boofcv.struct.convolve.Kernel2D_S32 border;
    private final int[] kernel;
    private final int[] sums;
    private final GrayS32 output;
    private final int[] outputData;
    private final int outputOffset;
    private final int outputStride;

    /**
     * No argument is checked here. A null or wrongly sized array fails only when the target method
     * uses it.
     */
    public ConvolveImageStandard_SB_MT_ConvolveS32ToS32DivRows(boofcv.concurrency.IWorkArrays executor, GrayS32 input, int radius, int width,
            int height, boofcv.struct.convolve.Kernel2D_S32 border, int[] kernel, int[] sums, GrayS32 output, int[] outputData,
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
        // Argument order mirrors the constructor. sums and outputData are both int[], so swapping
        // them would still compile.
        ConvolveImageStandard_SB_MT.convolveS32ToS32DivRows(executor, input, radius, width, height, border, kernel, sums, output,
                outputData, outputOffset, outputStride, a, b);
    }
}
