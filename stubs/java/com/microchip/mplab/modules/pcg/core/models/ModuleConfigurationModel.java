// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.models;

/** The data model a mode hands the host; the host fills the mode's templates from its getters. */
public abstract class ModuleConfigurationModel {
}
