package top.zibin.luban;

/**
 * Stand-in for the Luban image compressor (not served): which paths to compress.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
