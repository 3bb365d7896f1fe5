// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

import java.util.List;

/** A physical pin: it carries one or more functions and serves one of them at a time. */
public class Pin {
    public static final int INPUT = 1;
    public static final int OUTPUT = 0;

    private final String name;
    private final boolean hasWPU;
    private final List<String> functions;
    private Module module;
    private String function;
    private String customName;
    private boolean digital = true;
    private int direction = INPUT;
    private boolean startingValue;
    private boolean wpuEnable;
    private int registerSelectValue;

    public Pin(String name, boolean hasWPU, List<String> functions) {
        this.name = name;
        this.hasWPU = hasWPU;
        this.functions = functions;
    }

    /** Gives the pin to a module for one of its functions, or frees it when module is null. */
    public void allocate(String function, Module module) {
        this.module = module;
        if (module != null) {
            this.function = function;
            customName = function;
        }
    }

    public String getName() { return name; }
    public List<String> getFunctions() { return functions; }
    public Module getModule() { return module; }
    /** The function that the module uses the pin for. */
    public String getNameInUsingModule() { return function; }
    public boolean isExternalReference() { return functions.stream().anyMatch(f -> f.startsWith("VREF")); }
    public boolean isDigital() { return digital; }
    public void setDigital(boolean digital) { this.digital = digital; }
    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
    public void setStartingValue(boolean startingValue) { this.startingValue = startingValue; }
    public boolean getHasWPU() { return hasWPU; }
    public void setWpuEnable(boolean wpuEnable) { this.wpuEnable = wpuEnable; }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public int getRegisterSelectValue() { return registerSelectValue; }
    public void setRegisterSelectValue(int registerSelectValue) { this.registerSelectValue = registerSelectValue; }
}
