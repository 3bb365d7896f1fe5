// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core;

/** The panel a mode shows in the host's window. */
public abstract class ModeContainer extends javax.swing.JPanel {
}
