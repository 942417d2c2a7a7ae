/*
 * When run, builds a descriptor for the fragment's class at the stored position and attaches it to
 * the root node. It uses the descriptor context held by the observer's enclosing object.
 */
package com.apptimize;

class NodeEventTask extends ApptimizeTask {
    private static final String descriptorName;
    final Object fragment;
    final int pos;
    final ViewTreeNode rootNode;
    final PagerObserver outer;

    static {
        // The descriptor name is built once at class load by XOR-ing each character with a mask
        // and interning the result.
        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            // The mask depends on the index modulo 5, so the key pattern repeats every five
            // characters.
            switch (i % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 115;
                    break;
            }
            chars[i] ^= mask;
        }
        descriptorName = new String(chars).intern();
    }

    NodeEventTask(final PagerObserver outer, final Object fragment, final int pos, final ViewTreeNode rootNode) {
        this.outer = outer;
        this.fragment = fragment;
        this.pos = pos;
        this.rootNode = rootNode;
    }

    @Override
    public void run() {
        // Reads fragment's class, so fragment must not be null when this runs.
        final Descriptor descriptor = EventDispatchers.createForPosition(descriptorName, fragment.getClass(), null, Integer.valueOf(pos));
        rootNode.addDescriptor(descriptor, outer.enclosing.descriptorContext);
    }

}
