// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

/** A peripheral module of the device, such as ADC1, with its data. */
public class Module {
    private final String moduleName;
    private final ModuleData moduleData;

    public Module(String moduleName, ModuleData moduleData) {
        this.moduleName = moduleName;
        this.moduleData = moduleData;
    }

    public String getModuleName() { return moduleName; }
    public ModuleData getModuleData() { return moduleData; }
}
