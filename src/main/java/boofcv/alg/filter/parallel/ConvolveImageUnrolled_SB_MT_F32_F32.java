package boofcv.alg.filter.parallel;

import boofcv.struct.image.GrayF32;

/**
 * Row steps of ConvolveImageUnrolled_SB_MT_F32_F32 that its lambda holders forward to:
 * horizontal rows set dest(x, y) for radius <= x < width - radius, vertical rows every x of a row y
 * with radius <= y < height - radius. Pixel (x, y) sits at startIndex + y * stride + x.
 */
final class ConvolveImageUnrolled_SB_MT_F32_F32 {

    static void vertical7Rows(GrayF32 dest, GrayF32 image, int radius, int imgWidth, float[] dataSrc,
            float k1, float k2, float k3, float k4, float k5, float k6, float k7, float[] dataDst, int y) {
        vertical(dest, image, radius, imgWidth, dataSrc, new float[]{k1, k2, k3, k4, k5, k6, k7}, dataDst, y);
    }

    static void horizontal9Rows(GrayF32 dest, int radius, GrayF32 image, int width, float[] dataSrc,
            float k1, float k2, float k3, float k4, float k5, float k6, float k7, float k8, float k9, float[] dataDst, int i) {
        horizontal(dest, radius, image, width, dataSrc, new float[]{k1, k2, k3, k4, k5, k6, k7, k8, k9}, dataDst, i);
    }

    private static void horizontal(GrayF32 dest, int radius, GrayF32 image, int width, float[] dataSrc, float[] k,
            float[] dataDst, int i) {
        int indexDst = dest.startIndex + i * dest.stride + radius;
        int j = image.startIndex + i * image.stride;
        for (int x = radius; x < width - radius; x++, j++) {
            float total = 0;
            for (int n = 0; n < k.length; n++) {
                total += dataSrc[j + n] * k[n];
            }
            dataDst[indexDst++] = total;
        }
    }

    private static void vertical(GrayF32 dest, GrayF32 image, int radius, int imgWidth, float[] dataSrc, float[] k,
            float[] dataDst, int y) {
        int indexDst = dest.startIndex + y * dest.stride;
        int i = image.startIndex + (y - radius) * image.stride;
        for (int x = 0; x < imgWidth; x++, i++) {
            float total = 0;
            for (int n = 0; n < k.length; n++) {
                total += dataSrc[i + n * image.stride] * k[n];
            }
            dataDst[indexDst++] = total;
        }
    }
}
