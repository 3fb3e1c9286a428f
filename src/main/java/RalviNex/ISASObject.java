package RalviNex;

/**
 * A node of the kernel's storage tree: an adapter and the devices under it. No method is called
 * through this type; the nodes are cast to their own classes where they are used.
 */
public interface ISASObject {
}
