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
    private final Random rand = new Random(15);

    /** Class letter: source image, destination image, source range, library class. */
    private static final Object[][] TYPES = {
            {"h", GrayF32.class, GrayF32.class, 100, "ConvolveImageUnrolled_SB_F32_F32"},
            {"j", GrayS16.class, GrayS16.class, 32768, "ConvolveImageUnrolled_SB_S16_I16"},
            {"k", GrayS16.class, GrayS16.class, 32768, "ConvolveImageUnrolled_SB_S16_I16_Div"},
            {"l", GrayS32.class, GrayS32.class, 100000, "ConvolveImageUnrolled_SB_S32_S32"},
            {"m", GrayS32.class, GrayS32.class, 100000, "ConvolveImageUnrolled_SB_S32_S32_Div"},
            {"n", GrayU16.class, GrayS16.class, 65536, "ConvolveImageUnrolled_SB_U16_I16"},
            {"o", GrayU16.class, GrayS16.class, 65536, "ConvolveImageUnrolled_SB_U16_I16_Div"},
            {"p", GrayU8.class, GrayS16.class, 256, "ConvolveImageUnrolled_SB_U8_I16"},
            {"q", GrayU8.class, GrayS8.class, 256, "ConvolveImageUnrolled_SB_U8_I8_Div"},
    };

    @Test
    public void horizontalRows() throws Exception {
        rows(true, "h$iPTNbIjodeGeK8WwACh7iY7AinM", "j$sZ_R1l4kUnfI_H3ydtJGnb28Kvg", "l$QMZi1q95uay7XlOYheTurmoZY9I",
                "n$u18pTcnKtIwbmuNTMKgLOsd4qvM", "p$6KhRUl1ojJbz_YieLt6GIIgV_N0", "k$TCTrf10YGl1_naUerUtjI_uSBZg",
                "k$rT5dEldojrJvzBP7LMNNpmS54W8", "m$H__pVJ7KVYf01pUNb_xHmKXET_U", "m$K5ROPCqKPSlKgvABgZ4FXcGHy_c",
                "o$i0BiNT5tgbx6HmSkyFT03n72AfY", "o$pxrwtymlz18sGhIsM2m3HQsAQpQ", "q$ZVj_JznbX9poYe_tAolaX9OvnSk",
                "q$zm5kwTqY4fFvhdNzkYQ3UN8BCts");
    }

    @Test
    public void verticalRows() throws Exception {
        rows(false, "h$X7naymmHmd0tvUx0pgNpb1QOIII", "j$A1p3VTy1Xc3ctNSUoxcNR1swxbk", "l$Ndyp96lpPaKsiKGMleHkYh6cQNA",
                "n$5jVi_ZwfjeJ0QHy7fhRUh2MaCr8", "p$fJDR1wfb_5PQVVlP_gI8Xa0l3eY", "k$AriCQXyU90REdUlMZyK5yDfNg08",
                "m$nHsArFUDzZPQoptmMssTqF3kqJQ", "o$rx6ohVfeV4hCQIxtyPoDpJNb198", "q$uNHPT4qXaDH_0o3YcRth3OJoIpU");
    }

    @Test
    public void blocksWithDivisor() throws Exception {
        Object[][] holders = {{"LtXVn_ldQlrvpgMQmSOKFjPKsPQ", GrayS16.class, GrayS16.class, GrayI16.class, 32768},
                {"XSc1uKUSkTxy2nEMlbwlaANr4_Y", GrayU16.class, GrayS16.class, GrayI16.class, 65536},
                {"et1no8AXXWP_ZQz2woK7Fs3zvq4", GrayS32.class, GrayS32.class, GrayS32.class, 100000},
                {"r6WByN9AXmLSTyboNVYwu06ARig", GrayU8.class, GrayS8.class, GrayI8.class, 256}};
        for (Object[] t : holders) {
            ImageGray<?> src = sub((Class<?>) t[1], (int) t[4]);
            ImageGray<?>[] dest = dests((Class<?>) t[2]);
            ImageGray<?> mine = dest[0], lib = dest[1];
            Kernel2D_S32 kernel = new Kernel2D_S32(5);
            for (int i = 0; i < kernel.data.length; i++) {
                kernel.data[i] = rand.nextInt(12) - 3;
            }
            kernel.offset = 1;
            int divisor = 13, reach = 3;
            IWorkArrays pool = new IWorkArrays(src.width);
            IntRangeConsumer holder = (IntRangeConsumer) make("e$" + t[0], pool, src, 1, src.width, reach, kernel,
                    data(src), kernel.data, mine, data(mine), divisor / 2, divisor);
            holder.accept(1, 4);
            holder.accept(4, 4);
            holder.accept(4, src.height - reach);
            ConvolveImageStandard_SB.class.getMethod("convolve", Kernel2D_S32.class, (Class<?>) t[1], (Class<?>) t[3],
                    int.class, IWorkArrays.class).invoke(null, kernel, src, lib, divisor, null);
            same(t[0], lib, mine);
        }
    }

    private void rows(boolean horizontal, String... names) throws Exception {
        for (String name : names) {
            Object[] type = type(name.substring(0, 1));
            Class<?> library = Class.forName("boofcv.alg.filter.convolve.noborder." + type[4]);
            boolean div = library.getSimpleName().endsWith("Div"), f32 = name.startsWith("h");
            int count = holderArgs(name) - (div ? 8 : 6);
            ImageGray<?> src = sub((Class<?>) type[1], (int) type[3]);
            ImageGray<?>[] dest = dests((Class<?>) type[2]);
            ImageGray<?> mine = dest[0], lib = dest[1];
            int radius = count / 2, divisor = 11;
            List<Object> args = new ArrayList<>();
            args.add(mine);
            args.add(horizontal ? radius : src);
            args.add(horizontal ? src : radius);
            args.add(src.width);
            args.add(data(src));
            Object weights = f32 ? new Kernel1D_F32(count) : new Kernel1D_S32(count);
            for (int i = 0; i < count; i++) {
                Object w = f32 ? (Object) (rand.nextFloat() * 4 - 1) : (Object) (rand.nextInt(13) - 4);
                Array.set(f32 ? ((Kernel1D_F32) weights).data : ((Kernel1D_S32) weights).data, i, w);
                args.add(w);
            }
            args.add(data(mine));
            if (div) {
                args.add(divisor / 2);
                args.add(divisor);
            }
            IntConsumer holder = (IntConsumer) make(name, args.toArray());
            for (int y = horizontal ? 0 : radius; y < (horizontal ? src.height : src.height - radius); y++) {
                holder.accept(y);
            }
            Method call = null;
            for (Method m : library.getMethods()) {
                if (m.getName().equals((horizontal ? "horizontal" : "vertical") + count)) {
                    call = m;
                }
            }
            call.invoke(null, div ? new Object[]{weights, src, lib, divisor} : new Object[]{weights, src, lib});
            same(name, lib, mine);
        }
    }

    private static Object[] type(String letter) {
        for (Object[] t : TYPES) {
            if (t[0].equals(letter)) {
                return t;
            }
        }
        throw new IllegalArgumentException(letter);
    }

    private static int holderArgs(String name) throws Exception {
        return Class.forName("boofcv.alg.filter.parallel._$$Lambda$" + name).getConstructors()[0].getParameterCount();
    }

    private static Object make(String name, Object... args) throws Exception {
        return Class.forName("boofcv.alg.filter.parallel._$$Lambda$" + name).getConstructors()[0].newInstance(args);
    }

    /** A 12x9 view into a larger image (startIndex > 0, stride > width), values in [-range/2, range) or [0, range). */
    private ImageGray<?> sub(Class<?> type, int range) throws Exception {
        return (ImageGray<?>) parent(type, range).subimage(2, 1, 14, 10);
    }

    private ImageGray<?> parent(Class<?> type, int range) throws Exception {
        ImageGray<?> parent = (ImageGray<?>) type.getConstructor(int.class, int.class).newInstance(15, 11);
        boolean signed = !type.getSimpleName().startsWith("GrayU");
        GImageMiscOps.fillUniform(parent, rand, signed ? -range / 2 : 0, range - 1);
        return parent;
    }

    /** Two destination views holding the same values, for the holder and for the library. */
    private ImageGray<?>[] dests(Class<?> type) throws Exception {
        ImageGray<?> parent = parent(type, 100);
        return new ImageGray<?>[]{(ImageGray<?>) parent.subimage(2, 1, 14, 10),
                (ImageGray<?>) parent.clone().subimage(2, 1, 14, 10)};
    }

    private static Object data(ImageGray<?> image) throws Exception {
        return image.getClass().getField("data").get(image);
    }

    private static void same(Object name, ImageGray<?> expected, ImageGray<?> actual) throws Exception {
        Object a = data(expected), b = data(actual);
        for (int i = 0; i < Array.getLength(a); i++) {
            assertEquals(name + " at " + i, ((Number) Array.get(a, i)).doubleValue(), ((Number) Array.get(b, i)).doubleValue(), 0);
        }
    }
}
