/*
 * Computes one output row of an integer 1-D convolution, then rounds the weighted sum by adding
 * halfDivisor and dividing by divisor. The package-level entry points take the weights as separate
 * ints, pack them into a fresh array, and hand off to a shared horizontal or vertical loop. Each
 * call therefore owns its weight array and writes only its own dest row.
 */
package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayS32;

/**
 * Row steps of ConvolveImageUnrolled_SB_MT_S32_S32_Div that its lambda holders forward to:
 * horizontal rows set dest(x, y) for radius <= x < width - radius, vertical rows every x of a row y
 * with radius <= y < height - radius. Pixel (x, y) sits at startIndex + y * stride + x.
 */
final class ConvolveImageUnrolled_SB_MT_S32_S32_Div {

    static void horizontal5Rows(GrayS32 dest, int radius, GrayS32 image, int width, int[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, int[] dataDst, int halfDivisor, int divisor, int i) {
        // The array length sets the window width, so five weights read source columns x - radius
        // through x - radius + 4.
        horizontal(dest, radius, image, width, dataSrc, new int[]{k1, k2, k3, k4, k5}, dataDst, halfDivisor, divisor, i);
    }

    static void horizontal7Rows(GrayS32 dest, int radius, GrayS32 image, int width, int[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, int k6, int k7, int[] dataDst, int halfDivisor, int divisor, int i) {
        horizontal(dest, radius, image, width, dataSrc, new int[]{k1, k2, k3, k4, k5, k6, k7}, dataDst, halfDivisor, divisor, i);
    }

    static void vertical5Rows(GrayS32 dest, GrayS32 image, int radius, int imgWidth, int[] dataSrc,
            int k1, int k2, int k3, int k4, int k5, int[] dataDst, int halfDivisor, int divisor, int y) {
        vertical(dest, image, radius, imgWidth, dataSrc, new int[]{k1, k2, k3, k4, k5}, dataDst, halfDivisor, divisor, y);
    }

    private static void horizontal(GrayS32 dest, int radius, GrayS32 image, int width, int[] dataSrc, int[] k,
            int[] dataDst, int halfDivisor, int divisor, int i) {
        int indexDst = dest.startIndex + i * dest.stride + radius;
        int j = image.startIndex + i * image.stride;
        // j lags x by radius, so with radius 2 and x = 2 the window reads source columns 0 to 4 of
        // row i.
        for (int x = radius; x < width - radius; x++, j++) {
            int total = 0;
            for (int n = 0; n < k.length; n++) {
                total += dataSrc[j + n] * k[n];
            }
            // With halfDivisor set to divisor / 2, a total of 7 over divisor 2 gives (7 + 1) / 2 =
            // 4. A divisor of 0 throws ArithmeticException.
            dataDst[indexDst++] = (total + halfDivisor) / divisor;
        }
    }

    private static void vertical(GrayS32 dest, GrayS32 image, int radius, int imgWidth, int[] dataSrc, int[] k,
            int[] dataDst, int halfDivisor, int divisor, int y) {
        int indexDst = dest.startIndex + y * dest.stride;
        // Starts radius rows above y, so with radius 2 and y = 2 the n loop reads rows 0 to 4, one
        // stride apart.
        int i = image.startIndex + (y - radius) * image.stride;
        for (int x = 0; x < imgWidth; x++, i++) {
            int total = 0;
            for (int n = 0; n < k.length; n++) {
                total += dataSrc[i + n * image.stride] * k[n];
            }
            dataDst[indexDst++] = (total + halfDivisor) / divisor;
        }
    }
}
