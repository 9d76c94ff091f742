/*
 * BaseBuffer built with the argument 2 and no behaviour of its own.
 */
package unnamed;

public class ScratchBuffer extends BaseBuffer {
    public ScratchBuffer() {
        super(2);
    }

}
