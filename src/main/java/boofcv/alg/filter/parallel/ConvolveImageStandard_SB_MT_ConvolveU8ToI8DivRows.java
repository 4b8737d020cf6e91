package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayU8;

/**
 * Byte variant: GrayU8 input, GrayI8 output, and byte[] kernel and outputData, while sums stays
 * int[]. Forwards each accept(a, b) to ConvolveImageStandard_SB_MT.convolveU8ToI8DivRows.
 */
public final class ConvolveImageStandard_SB_MT_ConvolveU8ToI8DivRows implements boofcv.concurrency.IntRangeConsumer {
    private final boofcv.concurrency.IWorkArrays executor;
    private final GrayU8 input;
    private final int radius;
    private final int width;
    private final int height;
    private final boofcv.struct.convolve.Kernel2D_S32 border;
    private final byte[] kernel;
    private final int[] sums;
    private final GrayI8 output;
    private final byte[] outputData;
    private final int outputOffset;
    private final int outputStride;

    /**
     * All fields are final. The object keeps no state of its own beyond these references and ints.
     */
    public ConvolveImageStandard_SB_MT_ConvolveU8ToI8DivRows(boofcv.concurrency.IWorkArrays executor, GrayU8 input, int radius, int width,
            int height, boofcv.struct.convolve.Kernel2D_S32 border, byte[] kernel, int[] sums, GrayI8 output, byte[] outputData,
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
        // Nothing is returned. Any result reaches the caller only through the captured arrays and
        // images.
        ConvolveImageStandard_SB_MT.convolveU8ToI8DivRows(executor, input, radius, width, height, border, kernel, sums, output,
                outputData, outputOffset, outputStride, a, b);
    }
}
