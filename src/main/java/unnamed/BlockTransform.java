package unnamed;

/**
 * One fixed round of bitwise mixing over a shared state object, run in place.
 */
public interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
