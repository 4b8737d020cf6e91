/*
 * Convolves the rows y0 to y1 - 1 of an image with a kw by kw int kernel and divides each total
 * with rounding, with one method per pixel type. Each method takes an int row from the work arrays
 * and lets sum fill it with the kernel totals for row y. It then stores (total + halfDivisor) /
 * divisor from column offsetL up to width - offsetR, and recycles the row once the whole block is
 * done. The methods differ only in how a source element becomes an int and how the quotient is
 * narrowed.
 */
package boofcv.alg.filter.parallel;

import boofcv.concurrency.IWorkArrays;
import boofcv.struct.convolve.Kernel2D_S32;
import boofcv.struct.image.GrayI16;
import boofcv.struct.image.GrayI8;
import boofcv.struct.image.GrayS16;
import boofcv.struct.image.GrayS32;
import boofcv.struct.image.GrayU16;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageBase;

import java.util.function.IntUnaryOperator;

/**
 * Row-block steps of ConvolveImageStandard_SB_MT's convolve with divisor that its lambda holders
 * forward to: for y0 <= y < y1 and offsetL <= x < width - offsetR, dest = (sum of the kernel over
 * the source + halfDivisor) / divisor, the sums kept in a row taken from the work arrays.
 */
final class ConvolveImageStandard_SB_MT {

    static void convolveS16ToI16DivRows(IWorkArrays work, GrayS16 src, int offsetL, int width,
            int offsetR, Kernel2D_S32 kernel, short[] dataSrc, int[] dataKernel, GrayI16 dest, short[] dataDst,
            int halfDivisor, int divisor, int y0, int y1) {
        // totalRow is indexed by x itself, so it must hold at least width - offsetR ints.
        int[] totalRow = work.pop();
        for (int y = y0; y < y1; y++) {
            // Each element is read as a signed short, so negative pixels lower the sums.
            sum(src, offsetL, width - offsetR, kernel.width, dataKernel, i -> dataSrc[i], y, totalRow);
            int indexDst = dest.startIndex + y * dest.stride + offsetL;
            for (int x = offsetL; x < width - offsetR; x++) {
                // Adding halfDivisor before the integer division rounds the result: a total of 10
                // with divisor 4 and halfDivisor 2 gives 12 / 4 = 3, and the cast keeps the low 16
                // bits.
                dataDst[indexDst++] = (short) ((totalRow[x] + halfDivisor) / divisor);
            }
        }
        work.recycle(totalRow);
    }

    static void convolveU16ToI16DivRows(IWorkArrays work, GrayU16 src, int offsetL, int width,
            int offsetR, Kernel2D_S32 kernel, short[] dataSrc, int[] dataKernel, GrayI16 dest, short[] dataDst,
            int halfDivisor, int divisor, int y0, int y1) {
        int[] totalRow = work.pop();
        for (int y = y0; y < y1; y++) {
            // The & 0xFFFF mask reads each element as unsigned, so a stored -1 counts as 65535.
            sum(src, offsetL, width - offsetR, kernel.width, dataKernel, i -> dataSrc[i] & 0xFFFF, y, totalRow);
            int indexDst = dest.startIndex + y * dest.stride + offsetL;
            for (int x = offsetL; x < width - offsetR; x++) {
                dataDst[indexDst++] = (short) ((totalRow[x] + halfDivisor) / divisor);
            }
        }
        work.recycle(totalRow);
    }

    static void convolveS32ToS32DivRows(IWorkArrays work, GrayS32 src, int offsetL, int width,
            int offsetR, Kernel2D_S32 kernel, int[] dataSrc, int[] dataKernel, GrayS32 dest, int[] dataDst,
            int halfDivisor, int divisor, int y0, int y1) {
        int[] totalRow = work.pop();
        for (int y = y0; y < y1; y++) {
            sum(src, offsetL, width - offsetR, kernel.width, dataKernel, i -> dataSrc[i], y, totalRow);
            int indexDst = dest.startIndex + y * dest.stride + offsetL;
            for (int x = offsetL; x < width - offsetR; x++) {
                dataDst[indexDst++] = (totalRow[x] + halfDivisor) / divisor;
            }
        }
        work.recycle(totalRow);
    }

    static void convolveU8ToI8DivRows(IWorkArrays work, GrayU8 src, int offsetL, int width,
            int offsetR, Kernel2D_S32 kernel, byte[] dataSrc, int[] dataKernel, GrayI8 dest, byte[] dataDst,
            int halfDivisor, int divisor, int y0, int y1) {
        int[] totalRow = work.pop();
        for (int y = y0; y < y1; y++) {
            // The & 0xFF mask reads bytes as 0 to 255 before they are weighted.
            sum(src, offsetL, width - offsetR, kernel.width, dataKernel, i -> dataSrc[i] & 0xFF, y, totalRow);
            int indexDst = dest.startIndex + y * dest.stride + offsetL;
            for (int x = offsetL; x < width - offsetR; x++) {
                dataDst[indexDst++] = (byte) ((totalRow[x] + halfDivisor) / divisor);
            }
        }
        work.recycle(totalRow);
    }

    /** totalRow[x] = sum over i, j of K[i * kw + j] * src(x - offsetL + j, y - offsetL + i). */
    private static void sum(ImageBase<?> src, int offsetL, int xEnd, int kw, int[] dataKernel,
            IntUnaryOperator pixel, int y, int[] totalRow) {
        for (int x = offsetL; x < xEnd; x++) {
            // Clearing the span first keeps totals from the previous row, or from earlier use of
            // the popped array, out of this row's sums.
            totalRow[x] = 0;
        }
        for (int i = 0; i < kw; i++) {
            // Kernel row i maps to source row y + i - offsetL, and subtracting offsetL makes x =
            // offsetL with k = 0 read source column 0.
            int indexSrcRow = src.startIndex + (y + i - offsetL) * src.stride - offsetL;
            for (int x = offsetL; x < xEnd; x++) {
                int total = 0;
                for (int k = 0; k < kw; k++) {
                    // Weights are read row-major as a kw by kw block.
                    total += pixel.applyAsInt(indexSrcRow + x + k) * dataKernel[i * kw + k];
                }
                totalRow[x] += total;
            }
        }
    }
}
