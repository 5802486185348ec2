/*
 * Holds a single compile-time constant flag, set to false.
 */
package sun.awt.motif;

public interface MToolkit {
    public static final boolean hpFastSwing = false;
}
