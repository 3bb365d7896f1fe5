// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A mode of a module: the host keeps its alerts, configured properties and requested modules. */
public abstract class ModuleMode implements PCGEventListener {
    protected final Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private final Map<String, Boolean> configuredProperties = new TreeMap<>();
    private final List<String> requestedModules = new ArrayList<>();

    public ModuleMode(Module module, String modeName) {
        this.moduleBase = module;
        this.modeName = modeName;
    }

    public ModuleData getModuleData() { return moduleBase.getModuleData(); }
    public String getModuleName() { return moduleBase.getModuleName(); }
    public String getModeName() { return modeName; }
    public Map<Integer, String> getAlerts() { return alerts; }
    public List<String> getRequestedModules() { return requestedModules; }

    public void putConfiguredProperty(String property, boolean value) { configuredProperties.put(property, value); }
    public void reportAlert(int id, String message) { alerts.put(id, message); }
    public void removeAlert(int id) { alerts.remove(id); }

    /** The stand-in shows one mode only, so it has no other view to take the focus from. */
    public void needsFocus() { }

    public void addToGenerateList() { PCGManager.getManager().getGenerateList().add(this); }
    public void removeFromGenerateList() { PCGManager.getManager().getGenerateList().remove(this); }

    /** The handler argument is not used by the stand-in. */
    public void addToIntSrcList(String source, String display, Object handler) {
        PCGManager.getManager().getInterruptSources(getModuleName()).put(source, display);
    }
    public void removeFromIntSrcList(String source) { PCGManager.getManager().getInterruptSources(getModuleName()).remove(source); }
    public void removeAllInterrupts() { PCGManager.getManager().getInterruptSources(getModuleName()).clear(); }

    /** The mode and configuration arguments are not used by the stand-in. */
    public void requestModule(String moduleName, String modeName, Object configuration) { requestedModules.add(moduleName); }
    public void releaseModule(String moduleName, ModuleMode requester) { requestedModules.remove(moduleName); }

    public abstract String pinAllocated(Pin newPin);
    public abstract void pinDeallocated(Pin oldPin);
    public abstract ModeContainer getViewer();
    public abstract void enableMode();
    public abstract void additionalActions();
    public abstract void cleanUp();
    public abstract SaveConfigurationData getSaveConfiguration();
    public abstract String getConfigurationDescription();
    public abstract void codeGenerationSuccessful();
    public abstract void codeGenerationFailed();
    public abstract ModuleConfigurationModel getDataModel();
    public abstract String reloadConfiguration(ReloadModuleData data);
    public abstract String getCTemplate();
    public abstract String getHTemplate();
}
