package unnamed;

/**
 * Passed to the public constructors of the transforms; it carries nothing.
 */
public final class ConstructionToken {
}
