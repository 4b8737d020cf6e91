/*
 * Checks row-range worker classes, loaded by name through reflection, against the library's
 * single-threaded convolutions. Each worker is built through its first public constructor from the
 * images, buffers and kernel weights. It is then run over the output rows of a 12x9 sub-image, and
 * its destination array is compared exactly with the library call's output on an identical copy.
 * TYPES maps each worker family to its image classes, input value range and library class. rows
 * handles 1D horizontal and vertical kernels; blocksWithDivisor handles 2D kernels with a divisor.
 */
package boofcv.alg.filter.parallel;

import static org.junit.Assert.assertEquals;

import boofcv.alg.filter.convolve.noborder.ConvolveImageStandard_SB;
import boofcv.alg.misc.GImageMiscOps;
import boofcv.concurrency.IWorkArrays;
import boofcv.concurrency.IntRangeConsumer;
import boofcv.struct.convolve.Kernel1D_F32;
import boofcv.struct.convolve.Kernel1D_S32;
import boofcv.struct.convolve.Kernel2D_S32;
import boofcv.struct.image.*;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.IntConsumer;

import org.junit.Test;

/** Each holder, driven over all rows of sub-images, gives the pixels of the library's single-thread call. */
public class ConvolveHoldersTest {
    /**
     * The fixed seed 15 makes every image and kernel the same on each run, so a failure
     * reproduces.
     */
    private final Random rand = new Random(15);

    /** Stand-in class: source image, destination image, source range, library class. */
    private static final Object[][] TYPES = {
            {"ConvolveImageUnrolled_SB_MT_F32_F32", GrayF32.class, GrayF32.class, 100, "ConvolveImageUnrolled_SB_F32_F32"},
            {"ConvolveImageUnrolled_SB_MT_S16_I16", GrayS16.class, GrayS16.class, 32768, "ConvolveImageUnrolled_SB_S16_I16"},
            {"ConvolveImageUnrolled_SB_MT_S16_I16_Div", GrayS16.class, GrayS16.class, 32768, "ConvolveImageUnrolled_SB_S16_I16_Div"},
            {"ConvolveImageUnrolled_SB_MT_S32_S32", GrayS32.class, GrayS32.class, 100000, "ConvolveImageUnrolled_SB_S32_S32"},
            {"ConvolveImageUnrolled_SB_MT_S32_S32_Div", GrayS32.class, GrayS32.class, 100000, "ConvolveImageUnrolled_SB_S32_S32_Div"},
            {"ConvolveImageUnrolled_SB_MT_U16_I16", GrayU16.class, GrayS16.class, 65536, "ConvolveImageUnrolled_SB_U16_I16"},
            {"ConvolveImageUnrolled_SB_MT_U16_I16_Div", GrayU16.class, GrayS16.class, 65536, "ConvolveImageUnrolled_SB_U16_I16_Div"},
            {"ConvolveImageUnrolled_SB_MT_U8_I16", GrayU8.class, GrayS16.class, 256, "ConvolveImageUnrolled_SB_U8_I16"},
            {"ConvolveImageUnrolled_SB_MT_U8_I8_Div", GrayU8.class, GrayS8.class, 256, "ConvolveImageUnrolled_SB_U8_I8_Div"},
    };

    @Test
    public void horizontalRows() throws Exception {
        // rows strips each name at its last underscore to find the TYPES entry. For example,
        // ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal5Rows maps to the
        // ConvolveImageUnrolled_SB_MT_U8_I8_Div entry.
        rows(true,
                "ConvolveImageUnrolled_SB_MT_F32_F32_Horizontal9Rows",
                "ConvolveImageUnrolled_SB_MT_S16_I16_Horizontal9Rows",
                "ConvolveImageUnrolled_SB_MT_S32_S32_Horizontal9Rows",
                "ConvolveImageUnrolled_SB_MT_U16_I16_Horizontal9Rows",
                "ConvolveImageUnrolled_SB_MT_U8_I16_Horizontal9Rows",
                "ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal5Rows",
                "ConvolveImageUnrolled_SB_MT_S16_I16_Div_Horizontal7Rows",
                "ConvolveImageUnrolled_SB_MT_S32_S32_Div_Horizontal5Rows",
                "ConvolveImageUnrolled_SB_MT_S32_S32_Div_Horizontal7Rows",
                "ConvolveImageUnrolled_SB_MT_U16_I16_Div_Horizontal5Rows",
                "ConvolveImageUnrolled_SB_MT_U16_I16_Div_Horizontal7Rows",
                "ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal5Rows",
                "ConvolveImageUnrolled_SB_MT_U8_I8_Div_Horizontal7Rows");
    }

    @Test
    public void verticalRows() throws Exception {
        // This takes the same path as horizontalRows, but false swaps the radius and source
        // constructor arguments and skips radius rows at the top and bottom.
        rows(false,
                "ConvolveImageUnrolled_SB_MT_F32_F32_Vertical7Rows",
                "ConvolveImageUnrolled_SB_MT_S16_I16_Vertical7Rows",
                "ConvolveImageUnrolled_SB_MT_S32_S32_Vertical7Rows",
                "ConvolveImageUnrolled_SB_MT_U16_I16_Vertical7Rows",
                "ConvolveImageUnrolled_SB_MT_U8_I16_Vertical7Rows",
                "ConvolveImageUnrolled_SB_MT_S16_I16_Div_Vertical5Rows",
                "ConvolveImageUnrolled_SB_MT_S32_S32_Div_Vertical5Rows",
                "ConvolveImageUnrolled_SB_MT_U16_I16_Div_Vertical5Rows",
                "ConvolveImageUnrolled_SB_MT_U8_I8_Div_Vertical5Rows");
    }

    @Test
    public void blocksWithDivisor() throws Exception {
        // Each entry holds the worker class, the source image class, the destination image class,
        // the destination parameter type of the library convolve method, and the input value
        // range.
        Object[][] holders = {{"ConvolveImageStandard_SB_MT_ConvolveS16ToI16DivRows", GrayS16.class, GrayS16.class, GrayI16.class, 32768},
                {"ConvolveImageStandard_SB_MT_ConvolveU16ToI16DivRows", GrayU16.class, GrayS16.class, GrayI16.class, 65536},
                {"ConvolveImageStandard_SB_MT_ConvolveS32ToS32DivRows", GrayS32.class, GrayS32.class, GrayS32.class, 100000},
                {"ConvolveImageStandard_SB_MT_ConvolveU8ToI8DivRows", GrayU8.class, GrayS8.class, GrayI8.class, 256}};
        for (Object[] t : holders) {
            ImageGray<?> src = sub((Class<?>) t[1], (int) t[4]);
            ImageGray<?>[] dest = dests((Class<?>) t[2]);
            ImageGray<?> mine = dest[0], lib = dest[1];
            // The square kernel has width 5, with weights from -3 to 8, since nextInt(12) gives 0
            // to 11.
            Kernel2D_S32 kernel = new Kernel2D_S32(5);
            for (int i = 0; i < kernel.data.length; i++) {
                kernel.data[i] = rand.nextInt(12) - 3;
            }
            // With offset 1, a width-5 kernel reaches 1 row above its anchor and 5 - 1 - 1 = 3
            // rows below, which is where reach = 3 comes from.
            kernel.offset = 1;
            int divisor = 13, reach = 3;
            // The work-array pool, sized to the source width, goes to the worker only; the library
            // call below gets null instead.
            IWorkArrays pool = new IWorkArrays(src.width);
            IntRangeConsumer holder = (IntRangeConsumer) make((String) t[0], pool, src, 1, src.width, reach, kernel,
                    data(src), kernel.data, mine, data(mine), divisor / 2, divisor);
            // Rows from 1 up to height - reach = 9 - 3 = 6 are fed in three calls, one of them
            // with equal bounds. The split result must match the library's single pass.
            holder.accept(1, 4);
            holder.accept(4, 4);
            holder.accept(4, src.height - reach);
            // The library method is looked up by exact parameter types, using the source class and
            // the destination type from the entry.
            ConvolveImageStandard_SB.class.getMethod("convolve", Kernel2D_S32.class, (Class<?>) t[1], (Class<?>) t[3],
                    int.class, IWorkArrays.class).invoke(null, kernel, src, lib, divisor, null);
            // lib and mine start as identical copies, so pixels that neither side writes also
            // match.
            same(t[0], lib, mine);
        }
    }

    /**
     * For each worker name, this finds the library class and builds images and a random 1D kernel.
     * It constructs the worker with the weights passed as separate arguments and runs it row by
     * row. It then calls the library's horizontal or vertical method for that kernel length and
     * compares the results.
     */
    private void rows(boolean horizontal, String... names) throws Exception {
        for (String name : names) {
            Object[] type = type(name.substring(0, name.lastIndexOf('_')));
            Class<?> library = Class.forName("boofcv.alg.filter.convolve.noborder." + type[4]);
            // Div families take two extra constructor arguments, a rounding term and the divisor;
            // F32 workers take float weights.
            boolean div = library.getSimpleName().endsWith("Div"), f32 = name.startsWith("ConvolveImageUnrolled_SB_MT_F32_F32");
            // The kernel length comes from the constructor's arity minus the fixed arguments. For
            // example, a Div worker with 13 parameters gets count 13 - 8 = 5; non-Div workers have
            // 6 fixed parameters.
            int count = holderArgs(name) - (div ? 8 : 6);
            ImageGray<?> src = sub((Class<?>) type[1], (int) type[3]);
            ImageGray<?>[] dest = dests((Class<?>) type[2]);
            ImageGray<?> mine = dest[0], lib = dest[1];
            // The radius rounds down, so count 7 gives radius 3. The divisor 11 is only passed to
            // Div families.
            int radius = count / 2, divisor = 11;
            List<Object> args = new ArrayList<>();
            args.add(mine);
            // Horizontal workers take the radius before the source image; vertical workers take it
            // after.
            args.add(horizontal ? radius : src);
            args.add(horizontal ? src : radius);
            args.add(src.width);
            args.add(data(src));
            // Each weight goes both into a kernel object for the library call and into the
            // constructor arguments, so both sides use the same values.
            Object weights = f32 ? new Kernel1D_F32(count) : new Kernel1D_S32(count);
            for (int i = 0; i < count; i++) {
                // Float weights fall in [-1, 3); integer weights run from -4 to 8.
                Object w = f32 ? (Object) (rand.nextFloat() * 4 - 1) : (Object) (rand.nextInt(13) - 4);
                Array.set(f32 ? ((Kernel1D_F32) weights).data : ((Kernel1D_S32) weights).data, i, w);
                args.add(w);
            }
            // The destination buffer follows the weights. Div workers then get the rounding term
            // 11 / 2 = 5 and the divisor 11.
            args.add(data(mine));
            if (div) {
                args.add(divisor / 2);
                args.add(divisor);
            }
            IntConsumer holder = (IntConsumer) make(name, args.toArray());
            // Horizontal passes cover every row. Vertical passes skip radius rows at each end, so
            // radius 3 on height 9 runs rows 3 to 5.
            for (int y = horizontal ? 0 : radius; y < (horizontal ? src.height : src.height - radius); y++) {
                holder.accept(y);
            }
            Method call = null;
            for (Method m : library.getMethods()) {
                // The method name is the direction plus the kernel length, for example vertical7.
                if (m.getName().equals((horizontal ? "horizontal" : "vertical") + count)) {
                    call = m;
                }
            }
            // Div variants take the divisor as a fourth argument.
            call.invoke(null, div ? new Object[]{weights, src, lib, divisor} : new Object[]{weights, src, lib});
            same(name, lib, mine);
        }
    }

    /**
     * This returns the TYPES row whose family name matches exactly; an unknown name throws,
     * carrying that name.
     */
    private static Object[] type(String letter) {
        for (Object[] t : TYPES) {
            if (t[0].equals(letter)) {
                return t;
            }
        }
        throw new IllegalArgumentException(letter);
    }

    private static int holderArgs(String name) throws Exception {
        // Only the first public constructor is read. Its parameter count decides the kernel length
        // in rows.
        return Class.forName("boofcv.alg.filter.parallel." + name).getConstructors()[0].getParameterCount();
    }

    private static Object make(String name, Object... args) throws Exception {
        // Arguments must match the order and types of the first public constructor exactly.
        return Class.forName("boofcv.alg.filter.parallel." + name).getConstructors()[0].newInstance(args);
    }

    /** A 12x9 view into a larger image (startIndex > 0, stride > width), values in [-range/2, range) or [0, range). */
    private ImageGray<?> sub(Class<?> type, int range) throws Exception {
        // A 15x11 parent cut at (2, 1, 14, 10) gives a 12x9 view with startIndex 1 * 15 + 2 = 17
        // and stride 15.
        return (ImageGray<?>) parent(type, range).subimage(2, 1, 14, 10);
    }

    private ImageGray<?> parent(Class<?> type, int range) throws Exception {
        ImageGray<?> parent = (ImageGray<?>) type.getConstructor(int.class, int.class).newInstance(15, 11);
        // Unsigned types fill from 0; all others start at -range/2. For example, GrayS16 with
        // range 32768 starts at -16384, and GrayF32 with 100 starts at -50.
        boolean signed = !type.getSimpleName().startsWith("GrayU");
        GImageMiscOps.fillUniform(parent, rand, signed ? -range / 2 : 0, range - 1);
        return parent;
    }

    /** Two destination views holding the same values, for the holder and for the library. */
    private ImageGray<?>[] dests(Class<?> type) throws Exception {
        // Destinations start with random values. The clone gives the library the same starting
        // array as the worker.
        ImageGray<?> parent = parent(type, 100);
        return new ImageGray<?>[]{(ImageGray<?>) parent.subimage(2, 1, 14, 10),
                (ImageGray<?>) parent.clone().subimage(2, 1, 14, 10)};
    }

    private static Object data(ImageGray<?> image) throws Exception {
        // The public data field is read reflectively, because its array type differs for each
        // image class.
        return image.getClass().getField("data").get(image);
    }

    /**
     * Whole backing arrays are compared, including parent pixels outside the view. Values are
     * compared as doubles with zero tolerance, and the message names the class and index that
     * failed.
     */
    private static void same(Object name, ImageGray<?> expected, ImageGray<?> actual) throws Exception {
        Object a = data(expected), b = data(actual);
        for (int i = 0; i < Array.getLength(a); i++) {
            assertEquals(name + " at " + i, ((Number) Array.get(a, i)).doubleValue(), ((Number) Array.get(b, i)).doubleValue(), 0);
        }
    }
}
