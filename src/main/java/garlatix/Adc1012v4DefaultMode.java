package garlatix;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.Iterator;

public class Adc1012v4DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener{



    public static final String ADC_ENABLE = "ADON";
    public static final String AUTO_SAMPLING = "ASAM";
    public static final String MANUAL_SAMPLING = "SAMP";
    public static final String OPERATION_MODE = "MODE12";
    public static final String PVCFG = "PVCFG";
    public static final String NVCFG = "NVCFG0";
    public static final String CONVERSION_TRIGGER = "SSRC";
    public static final String OUTPUT_FORMAT = "FORM";
    public static final String ADC_SYSTEM_CLOCK = "FOSC/2";
    public static final String CLOCK_SOURCE = "ADRC";
    public static final String CONV_CLOCK = "ADCS";
    public static final String AUTO_SAMPLE_TIME = "SAMC";
    public static final String CHANNEL_BITS = "CH0SA";
    public static final String DIFF_SAMPLING= "CH0NA";
    public static final String ADC_INTERRUPT = "ADI";
    public static final String ADC_INTERRUPT_DISPLAY = "Conversion Finished";
    public static final String CHANNEL_SCANNING =  "CSCNA";

    private float operationFrequency;
    public static final String SAMP_FREQ_SETTING = "samplingFrequency";
    public static final String DEFAULT_SAMP_FREQ = "4000000";
    
    //alert messages parameters
    public static final int ALERT_NO_PINS_ID = 0;
    public static final String ALERT_NO_PINS_MESSAGE = "ADC needs at least one channel to be selected";
    public static final int ALERT_NO_DIFF_PIN_ID = 1;
    public static final String ALERT_NO_DIFF_PIN_MESSAGE = "The selected differential channel is already in use";
    public static final int ALERT_DIFF_SAMP_ID = 2;
    public static final String ALERT_DIFF_SAMP_MESSAGE = "Please choose the selected differential sampling channel from the Pin Manager";    
    
    
    private ArrayList <ADCDefaultModel.Channel> allChannels; 
    
    private Adc1012v4DefaultModeViewer viewer;
    private ADCDefaultModel model;
    private boolean codeGenerated;
    private boolean diffChannelMsg = false;
    private boolean expected = false;
    String instanceNumber;
    Pin vrefpPin;
    Pin vrefnPin;
    Pin diffPin;
    public String chName;
    
    /**
     * The minimum Tad comes from the module data and must parse as a float. instanceNumber is the
     * module name with "ADC" removed, so "ADC1" becomes "1".
     */
    public Adc1012v4DefaultMode(Module module){
        super(module, "Read analog channels");
        
        codeGenerated = false;
        
        // get minimum Tad value
        float minimumTad = Float.parseFloat(super.getModuleData().getProperty("general", "minimumTad").getValue());
        
        // set up the model
        
        instanceNumber = module.getModuleName().replaceAll("ADC","");
        // the model is created with differential sampling support
        model = new ADCDefaultModel("ADC", minimumTad, instanceNumber, true);
        model.setFunctionPrefix("drv_");
      
        // get the CH0SA (channel) register settings
        Setting setting = super.getModuleData().getSetting("CH0SA");
        // add all the internal (non ANx) channels to the model as fixed channels
        Iterator<Option> optionsIterator = setting.getOptionsIterator();
        while (optionsIterator.hasNext()){
            Option next = optionsIterator.next();
            // Every CH0SA option without "AN" in its name is an internal source and is added as a
            // fixed channel. ANx pins are added later, as they are allocated.
            if (next.getName().contains("AN") == false){
                // VBAT options are added with the extra flag set to false. viewerAction also
                // leaves VBAT out of the scan register.
                if (next.getName().contains("VBAT")){
                    model.addFixedChannel("Channel "+next.getName(), next.getValue(), false);
                } else{
                    model.addFixedChannel("Channel "+next.getName(), next.getValue());
                }
            }
        }
        
    }
    

    
    /**
     * Function called when a pin is requested
     * @param newPin
     * @return 
     */
    @Override
    public String pinAllocated(Pin newPin) {
        String name = newPin.getNameInUsingModule();
        
        if (name.contains("AN")){
            Initializer initializer = model.getSelectedInitializer();
            
            // Check for differential sampling pin
            if(initializer.getOptionByAlias(DIFF_SAMPLING).equals(name) == false){
                // Any ANx pin other than the current CH0NA selection becomes a scanned channel.
                addNewPin(newPin);
                
                // The current index is selected again so the model applies it once more after the
                // channel list has grown.
                model.setSelectedChannel(model.getSelectedChannel());
                
                requestFocusAndGenerate(true);
                removeAlert(ALERT_NO_PINS_ID);
            } 
            else {
                // The differential pin is set up as analog but is not added to the channel list.
                addNewPin(newPin,true);
                diffPin = newPin;
                removeAlert(ALERT_DIFF_SAMP_ID);
            }
        }else if(name.contains("VREF+")){
            vrefpPin = newPin; 
            setPin("VREFp", vrefpPin);
            model.updateSelectedInitializer(PVCFG,"VREF+");
            }else if(name.contains("VREF-")){
                vrefnPin = newPin;
                setPin("VREFn", vrefnPin);
                model.updateSelectedInitializer(NVCFG,"VREF-");
                }
         displayCurrentInitializer();
      
        return null;
    }

    @Override
    public void pinDeallocated(Pin oldPin) {
        String name = oldPin.getNameInUsingModule();
       
        if (name.contains("AN")){
            
            Initializer initializer = model.getSelectedInitializer();
            
            // differential sampling pin 
            if(initializer.getOptionByAlias(DIFF_SAMPLING).equals(name) == false){
                
                // The differential pin is never in the channel list, so only other ANx pins are
                // removed from the model.
                removePin(oldPin); 
                removeAlert(ALERT_NO_DIFF_PIN_ID);
            }
            else{
                diffPin = null;
            }
        }else if((oldPin.isExternalReference()) && name.contains("+")){
            vrefpPin = null;
            }else if((oldPin.isExternalReference()) && name.contains("-")){
                vrefnPin = null;
                }
        // Removing the last channel raises the no-channel alert. pinAllocated clears it again when
        // an ANx pin is added.
        if (model.getNumberOfChannels() == 0){
            reportAlert(ALERT_NO_PINS_ID, ALERT_NO_PINS_MESSAGE);

        }
      
      
        requestFocusAndGenerate(true);  
        displayCurrentInitializer();// This is the pin conflict case, when a diff pin conflict is raised during pin change. This call
                                    // is required to display the alert message in the viewer. 
    }
    
    
    
    /**
     * Builds an initializer over the ADC registers and makes it the selected one.
     */
    private void addNewInitializer(String initializerName){
        Initializer newInitializer = new Initializer(initializerName);
        ModuleData data = super.getModuleData();
        
        // add all the relevant registers
        Register adcon1 = data.getRegisterByAlias("ADCON1");
        newInitializer.add(adcon1.getRegisterInterface());
        
        Register adcon2 = data.getRegisterByAlias("ADCON2");
        newInitializer.add(adcon2.getRegisterInterface());
        
        Register adcon3 = data.getRegisterByAlias("ADCON3");
        newInitializer.add(adcon3.getRegisterInterface());
        
        Register adchs = data.getRegisterByAlias("ADCHS");
        newInitializer.add(adchs.getRegisterInterface());
        
        Register adcssl = data.getRegisterByAlias("ADCSSL");
        newInitializer.add(adcssl.getRegisterInterface());
        
        Register adcssh = data.getRegisterByAlias("ADCSSH");
        newInitializer.add(adcssh.getRegisterInterface());
        
        // add ANCFG register for ADC "Analog channel configuration register"
        if(data.containsRegisterByAlias("ANCFG")){
            // ANCFG is optional, so devices without it still get an initializer.
            Register ancfg = data.getRegisterByAlias("ANCFG");
            newInitializer.add(ancfg.getRegisterInterface());
        }
        
        // set the default sampling frequency
        newInitializer.setAdditionalSetting(SAMP_FREQ_SETTING, DEFAULT_SAMP_FREQ);

        model.addInitializer(newInitializer);
        // The new initializer is always last in the list, so it becomes the selection.
        model.setSelectedInitializer(model.getInitializers().size()-1);
    }
    
    
    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        super.putConfiguredProperty("module.propertycollapsePins", false);
        ModuleData data = super.getModuleData();
        
        // generate a blank slate
        codeGenerated = false;
        
        //check if any initializers have been created yet - if not create one
        if(model.getInitializers().isEmpty()){
            // An initializer is created only when none exists, so initializers reloaded before
            // enabling are kept.
            addNewInitializer("Initialize");
        }
        
        
        //create the viewer   
        viewer = new Adc1012v4DefaultModeViewer(model.getNewTableModel(), 
                model.getInitializers(), 
                data.getSettingByAlias(PVCFG), 
                data.getSettingByAlias(NVCFG),
                data.getSettingByAlias(CONVERSION_TRIGGER) , 
                data.getSettingByAlias(OUTPUT_FORMAT),
                data.getSettingByAlias(CLOCK_SOURCE),
                data.getSettingByAlias(DIFF_SAMPLING),
                model.getMinimumTad());
        
        
        
        viewer.setName(getModuleName());
        
        // Listen to the viewer's changes
        viewer.addViewerListener(this);
        
     // set the ADC interrupt option to whatever it was before  
        viewer.setADCInterrupt(model.getUseInterrupt());
        
        displayCurrentInitializer();

        // Registered here and removed in cleanUp, so clock changes reach pcgSettingChanged only
        // while the mode is enabled.
        PCGManager.getManager().addPCGListener(this);
        
     // An empty channel list is reported as soon as the mode is enabled.
     if (model.getNumberOfChannels() == 0)
       reportAlert(ALERT_NO_PINS_ID, ALERT_NO_PINS_MESSAGE);
    }

    @Override
    public void additionalActions() {
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        if(viewer != null){
            // The listener is detached before the viewer is torn down, so the viewer's cleanup
            // does not call back into this mode.
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null)
            model.cleanUp();
        vrefpPin = null;
        vrefnPin = null;
        diffPin = null;
        
        removeAllInterrupts();
        removeFromGenerateList();
        PCGManager.getManager().removePCGListener(this);
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // The interrupt flag is saved as "true" or "false" to match the string test in
        // reloadConfiguration.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        
        // add the ADC interrupt option
        retVal.addSetting(ADC_INTERRUPT, Boolean.toString(model.getUseInterrupt()));
        
        // add all the used pins
        ArrayList<ADCDefaultModel.PinChannel> allChannels = model.getAllChannels();
        // Only pins in the model's channel list are saved, so the differential pin is not saved
        // here.
        for (int i = 0; i < allChannels.size(); i++){
            Pin channel = allChannels.get(i).getPin();
            retVal.addUsedPin(channel, false);
        }
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return this.getModeName();
    }

    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        // Cleared again by the next change, which puts the mode back in the generate list.
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
    }
    
    
    @Override
    public ModuleConfigurationModel getDataModel(){  
        return model;
    }
    
    /**
     * returns a String of error info if there was a problem
     * the calling function fills the "errorInfo" array with
     * the contents of this String
     * Otherwise it should return null 
     * @param data
     * @return
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data){
        //reload all of the saved preferences
        
        // initialize registers for new initializers
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext()){

            ReloadModuleData.ReloadedInitializer next = initializers.next();
            // Each reloaded initializer gets the same registers as addNewInitializer, including
            // ANCFG only when the device has it. The saved options are applied after that.
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            
         // add all the relevant registers
            Register adcon1 = moduleData.getRegisterByAlias("ADCON1");
            init.add(adcon1.getRegisterInterface());
            
            Register adcon2 = moduleData.getRegisterByAlias("ADCON2");
            init.add(adcon2.getRegisterInterface());
            
            Register adcon3 = moduleData.getRegisterByAlias("ADCON3");
            init.add(adcon3.getRegisterInterface());
            
            Register adchs = moduleData.getRegisterByAlias("ADCHS");
            init.add(adchs.getRegisterInterface());
            
            Register adcssl = moduleData.getRegisterByAlias("ADCSSL");
            init.add(adcssl.getRegisterInterface());
            
            Register adcssh = moduleData.getRegisterByAlias("ADCSSH");
            init.add(adcssh.getRegisterInterface());
            
          // add ANCFG register for ADC "Analog channel configuration register"
            if(moduleData.containsRegisterByAlias("ANCFG")){
                Register ancfg = moduleData.getRegisterByAlias("ANCFG");
                init.add(ancfg.getRegisterInterface());
            }
            
       // reload the settings
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()){
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            
       // reload the additional settings
            
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while(additionalSettings.hasNext()){
                String addSett = additionalSettings.next();
                init.setAdditionalSetting(addSett, next.getAdditionalSetting(addSett));
            }
            
            
            model.addInitializer(init);
        }
        
        // reload the ADI interrupt setting
         String otherSettingOption = data.getOtherSettingOption(ADC_INTERRUPT);
        // Only the exact string "true" turns the interrupt back on. A missing value or any other
        // text leaves it off.
        if (otherSettingOption != null)
            if (otherSettingOption.equals("true"))// reload interrupt
                addToIntSrcList(ADC_INTERRUPT, ADC_INTERRUPT_DISPLAY, null);
        
        // now request the pins for all of the reloaded pins
        
        Iterator<ReloadModuleData.ReloadedPin> resources = data.getReloadedPinsIterator();
        while (resources.hasNext()){
            ReloadModuleData.ReloadedPin reloadedPin = resources.next();
            // Pins that can no longer be requested come back null and are skipped without any
            // error being reported.
            Pin pin = PCGManager.getManager().requestPin(reloadedPin.getFunction(), moduleBase);
            if (pin != null){
                // Reloaded pins are sorted by name: ANx pins become channels, "+" pins become
                // VREF+ and "-" pins become VREF-.
                if(pin.getNameInUsingModule().contains("AN"))// add new analog pins
                    addNewPin(pin);
                else if(pin.getNameInUsingModule().contains("+")){ // add VREF+ pin
                        setAnalogPin(pin,pin.getNameInUsingModule());
                        vrefpPin = pin;
                    }else if(pin.getNameInUsingModule().contains("-")){// add VREF- pin
                        setAnalogPin(pin,pin.getNameInUsingModule());
                        vrefnPin = pin;
                    }
                // This runs last so the saved custom name replaces the one set by setAnalogPin or
                // addNewPin.
                pin.setCustomName(reloadedPin.getCustomName());
            }
        }
        
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/garlatix/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/garlatix/templates/template_h.h";
    }


     /* Event Handler Functions  */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();
        String actionCommand = evt.getEventType();
        // parse the information from the event
        // continue if event was from the PCG
        if (source instanceof PCGManager){
            // continue if the event wasn't "pinSelected" or "pinDeselected"
            if (!actionCommand.equals("pinSelected"))
                if (!actionCommand.equals("pinDeselected"))
                    //Handle clock change event 
                    if (actionCommand.equals("clockChanged")){ // The Tad gets changed when a clock frequency changes. if so, update the viewer
                        // Only clockChanged from the PCG manager is acted on, because a clock
                        // change alters Tad.
                        displayCurrentInitializer();
                        needsFocus();
                    }    
        }
    }
  
    /**
     * Requires the viewer, which exists only between enableMode and cleanUp. It also recomputes
     * Tad on every call.
     */
    public void displayCurrentInitializer(){
        int selectedInitializerIndex = model.getSelectedInitializerIndex(); 
        Initializer initializer = model.getSelectedInitializer();
        
        // calculate the tAD    
        float tAd = computeTad(initializer);
        
        // The Tad flag tells the viewer whether the computed Tad meets the device minimum.
        viewer.displayCurrentInitializerSettings(
            selectedInitializerIndex,
            initializer.getOptionByAlias(ADC_ENABLE),
            initializer.getOptionByAlias(AUTO_SAMPLING),
            initializer.getOptionByAlias(MANUAL_SAMPLING),
            initializer.getOptionByAlias(OPERATION_MODE),
            initializer.getOptionByAlias(PVCFG),
            initializer.getOptionByAlias(NVCFG),
            initializer.getOptionByAlias(CONVERSION_TRIGGER),
            initializer.getOptionByAlias(OUTPUT_FORMAT),
            initializer.getOptionByAlias(CLOCK_SOURCE), 
            initializer.getOptionByAlias(CONV_CLOCK),
            initializer.getOptionByAlias(AUTO_SAMPLE_TIME),
            Float.toString(tAd),
            tAd >= model.getMinimumTad(),
            diffChannelMsg,
            chName,
            initializer.getOptionByAlias(DIFF_SAMPLING));   
    }

    
    
    
    
    
    @Override
    public void viewerChanged(ViewerEvent ve) {
    // handle the viewer's change, unless it was triggered internally
    if(expected == false){
        // parse the event to get the type, property and value of the changed setting
        String property = ve.getProperty();
        String type = ve.getType();
        // continue if the event type was an action
         if (type.equals("action")){
            viewerAction(ve);
        }
        // otherwise parse the event to figure out what setting changed
        else {
            if (type.equals("setting")){
               
                String option = ve.getValue().toString();
              
                if (property.equals("interrupt")){  //reset the interrupt... 
                //Check for interrupt
                    boolean val = ((Boolean)ve.getValue()).booleanValue();
                    if (val)
                         // then it's time to listen for it
                        addToIntSrcList(ADC_INTERRUPT, ADC_INTERRUPT_DISPLAY, null);                               
                    else{
                        // turn this interrupt off
                        removeFromIntSrcList(ADC_INTERRUPT);
                    }
                    // mark that this needs to be generated
                    if (codeGenerated){
                        codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    // The interrupt toggle returns early, so it skips the generic regeneration
                    // checks at the end and does its own instead.
                    return;
                }
                if (property.equals("SSRC")){
                    String value = ve.getValue().toString();
                    String oldValue = model.getSelectedInitializer().getOption("SSRC");
                    // The old trigger's module is released before the new one is requested, so
                    // switching triggers never keeps both reserved. TMR values are cut to their
                    // first four characters, so "TMR3..." becomes "TMR3".
                    if (oldValue.contains("TMR")){
                        oldValue = oldValue.substring(0, 4);
                        super.releaseModule(oldValue, this);
                    } else if (oldValue.contains("INT")){
                        super.releaseModule("EXT_INT", this);
                    } else if(oldValue.contains("CCP") | oldValue.contains("CLC")){
                        super.releaseModule(oldValue, this);
                    }    
                    // The order of the tests matters. A value containing both "TMR" and "INT" is
                    // treated as a timer, and every "INT" trigger maps to the single EXT_INT
                    // module.
                    if (value.contains("TMR")){
                        value = value.substring(0, 4);
                        super.requestModule(value, null, null);
                    } else if (value.contains("INT")){
                        super.requestModule("EXT_INT", null, null);
                    } else if(value.contains("CCP") |  value.contains("CLC")){
                        super.requestModule(value, null, null);
                    }   
                    model.updateSelectedInitializer(property, option);
                    
                } else if (property.equals("CH0SA"))  // Positive channel
                {
                    Initializer selectedInitializer = model.getSelectedInitializer();
                    // get the register select value for this channel name
                    int selectedChannel = ((Integer)ve.getValue()).intValue(); 
                    String registerValue = model.getRegisterSelectValue(selectedChannel);
                    // The register select value is a hex string with a two-character prefix. For
                    // example, "0x1A" becomes 26, and that decimal is what gets stored in CH0SA.
                    int decimalValue = Integer.parseInt(registerValue.substring(2), 16);
		            String channelName = model.getName(selectedChannel);
                    selectedInitializer.setOptionByAlias(CHANNEL_BITS, Integer.toString(decimalValue));
                    
                    // For VBG based channels enable the matching band gap reference
                    if (channelName.contains("VBG/6"))
                        selectedInitializer.setOptionByAlias("VBG6EN", "enabled"); // vbg6enbit
                    else if (channelName.contains("VBG/2"))
                        selectedInitializer.setOptionByAlias("VBG2EN", "enabled"); // vbg2enbit
                    else if (channelName.contains("VBG"))
                        selectedInitializer.setOptionByAlias("VBGEN", "enabled"); // vbgenbit
                        
                    // If the chosen positive channel is the current CH0NA channel, the
                    // differential alert is cleared.
                    if (channelName.contains("AN")){
                       String oldValue = model.getSelectedInitializer().getOption("CH0NA");
                        if (channelName.equals(oldValue))
                            removeAlert(ALERT_DIFF_SAMP_ID);
                    }
                    
                }else if(property.equals("CH0NA")){ //Change for Differential Sampling ---changed sampling channel

                    // Set when the requested CH0NA channel is already one of the scanned ANx
                    // channels.
                    boolean channelInUse = false;
                    Initializer selectedInitializer = model.getSelectedInitializer();
                    String value = ve.getValue().toString();
                    String oldValue = model.getSelectedInitializer().getOption("CH0NA");
                    // The previous differential pin is released before the new value is checked;
                    // a rejected value claims it again below.
                    if(oldValue.contains("AN")){
                        if(diffPin != null){
                        PCGManager.getManager().releasePin(diffPin);
                        }
                    }
                    // chName and diffChannelMsg are what the viewer shows with the differential
                    // alert.
                    if (value.contains("AN")){
                    allChannels = model.getChannels(); //Get all ANx channel list
                    chName = value;//Save the analog pin for the viewer display in case of a pin alert change.
                        for(int c = 0; c < allChannels.size(); c++){
                            // The match is on the channel's ANx name.
                            if(allChannels.get(c).getName().equals(value)){
                               channelInUse = true;
                            }
                        }
                        // The channel is not yet used as a regular channel, so it is claimed as
                        // the differential input. It is requested only when it is free and not a
                        // PPS function.
                        if(channelInUse == false){
                            if((PCGManager.getManager().isPinAvailable(value, moduleBase)) == true){
                                if(PCGManager.getManager().isPPSFunction(value, moduleBase) == false){
                                    Pin pin = PCGManager.getManager().requestPin(value, moduleBase);
                                    addNewPin(pin, true);
                                    diffPin = pin;
                                }
                                   
                            }
                            else{
                                reportAlert(ALERT_DIFF_SAMP_ID, ALERT_DIFF_SAMP_MESSAGE);
                            }
                        diffChannelMsg = true;
                        removeAlert(ALERT_NO_DIFF_PIN_ID);//If the same CH0NA channel is requested again via the viewer, remove the NO_DIFF_PIN alert
                        selectedInitializer.setOptionByAlias(DIFF_SAMPLING, value);
                        model.updateSelectedInitializer(property, option);
                        }
                        else{
                            // The channel is already in use, so CH0NA is put back to its old value
                            // and the alert is raised.
                            reportAlert(ALERT_NO_DIFF_PIN_ID, ALERT_NO_DIFF_PIN_MESSAGE);
                            if(oldValue.contains("AN") && diffPin != null){
                                diffPin = PCGManager.getManager().requestPin(oldValue, moduleBase);
                                if(diffPin != null)
                                    addNewPin(diffPin, true);
                            }
                            selectedInitializer.setOptionByAlias(DIFF_SAMPLING, oldValue);
                            model.updateSelectedInitializer(property, oldValue);
                        }
                    
                    }else{
                     
                        model.updateSelectedInitializer(property, value);
                        diffChannelMsg = false;
                        }
                }else if (property.equals(PVCFG)){  
                        String oldValue = model.getSelectedInitializer().getOptionByAlias(PVCFG);
                        // The old VREF pin is released before any new request, because handlePin
                        // only requests when the stored pin is null.
                        if(oldValue.contains("VREF")){
                           vrefpPin = handlePin(vrefpPin, "VREF+", false);
                        }
                        if(option.contains("VREF")){
                           vrefpPin = handlePin(vrefpPin, "VREF+", true);
                        }
                        model.updateSelectedInitializer(property, option);
                      }
                else if (property.equals(NVCFG)){
                        String oldValue = model.getSelectedInitializer().getOptionByAlias(NVCFG);
                        // Same release-then-request order as PVCFG, applied to the VREF- pin.
                        if(oldValue.contains("VREF")){
                           vrefnPin = handlePin(vrefnPin, "VREF-", false);
                        }
                        if(option.contains("VREF")){
                           vrefnPin = handlePin(vrefnPin, "VREF-", true);
                        }
                            model.updateSelectedInitializer(property, option);
                        }
                else{
                    model.updateSelectedInitializer(property, option);
                    }
                displayCurrentInitializer();
            }
        }
            
            // mark that this needs to be generated
            if ((!property.equals("channelChanged")) && (!property.equals("initializerChanged")) && (codeGenerated)){
                // Any setting change except a channel or initializer switch invalidates the
                // generated code.
                codeGenerated = false;
                addToGenerateList();
            }

            // This runs when the check above did not, because codeGenerated is already false after
            // it. The net effect is that a channelChanged event also marks regeneration, but
            // initializerChanged never does.
            if (codeGenerated && !property.equals("initializerChanged")){
                codeGenerated = false; // mark that this needs to be generated
                addToGenerateList();
            }
    }
    }
    private void viewerAction(ViewerEvent ve){
        // get the selected property
        String property = ve.getProperty();
        // Individual Channel Check Box 
        if (property.equals("channelChanged")){
            // While this flag is true, viewerChanged drops every event, including its own code
            // that marks the configuration for regeneration.
            expected = true; // ignore viewer events raised while the channel is updated
            // select the channel on the model
            int selectedChannel = ((Integer)ve.getValue()).intValue();
            model.setSelectedChannel(selectedChannel);
            viewer.setSelectedChannel(selectedChannel, model.isExternalReference());

            boolean value = model.getIsScanEnabled(selectedChannel);                     
            String registerValue = model.getRegisterSelectValue(selectedChannel);
            String channelName = model.getName(selectedChannel);
            // The same hex-to-decimal step as for CH0SA builds the scan bit name. For example,
            // "0x0D" gives 13, which becomes option "CSS13".
            int decimalValue = Integer.parseInt(registerValue.substring(2), 16);
            String optionName = "CSS" + Integer.toString(decimalValue);
            String optionValue;
            if (value){
                optionValue = "enabled";
            }else{
                optionValue = "disabled";
            }
            Initializer selectedInitializer = model.getSelectedInitializer();
            // The scan bit is written for every channel except VBAT.
            if (!channelName.contains("VBAT")){ // VBAT is not configured in the scan register
                selectedInitializer.setOptionByAlias(optionName,optionValue);
            }
            // For VBG based channels enable the matching band gap reference
            if (channelName.contains("VBG/6"))
                selectedInitializer.setOptionByAlias("VBG6EN", "enabled"); // vbg6enbit
            else if (channelName.contains("VBG/2"))
                selectedInitializer.setOptionByAlias("VBG2EN", "enabled"); // vbg2enbit
            else if (channelName.contains("VBG"))
                selectedInitializer.setOptionByAlias("VBGEN", "enabled"); // vbgenbit    
                // This runs after the whole VBG chain, not only in its last branch. The channel
                // update is finished, so viewer events are handled again before the redisplay.
                expected = false;
                displayCurrentInitializer();
          
        // add a new initializer
        } else if (property.equals("addInitializer")){
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            // A new initializer needs generating. If code was already generated, the flag stays
            // true, so a later change queues it again.
            if (!codeGenerated)
                addToGenerateList();
            displayCurrentInitializer();
        }
        // remove the selected initializer
        else if (property.equals("removeInit")){
            model.removeSelectedInitializer();
            displayCurrentInitializer();
        }
        // change the selected initializer
        else if (property.equals("initializerChanged")){
            int selectedInitializerIndex = ((Integer)ve.getValue()).intValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializer();
        }   
        // update the name of the selected initializer
        else if (property.equals("initializerNameChanged")){
            model.setSelectedInitializerName(ve.getValue().toString());
        }
        // update the comment of the selected initializer
        else if (property.equals("initializerComment")){
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
        // update the name of the selected channel
        else if (property.equals("channelNameChanged")){
            model.setSelectedPinName(ve.getValue().toString());
        } else if (property.equals("channelScanningChanged")){
            // Update the Enable channel scanning check box. It depends on the individual channel check boxes.
            // If all the channels are unchecked then unselect CSCNA on the viewer
            String val = ve.getValue().toString();
            int scancount = model.getScanCount();
            Initializer selectedInitializer = model.getSelectedInitializer();
            // CSCNA stays enabled while the box is checked or any channel is still scanned. It is
            // disabled only when both are false, and any other value leaves it unchanged.
            if(val.equals("true") | (scancount > 0)){
                selectedInitializer.setOptionByAlias(CHANNEL_SCANNING, "enabled");
            } else if(val.equals("false") & (scancount == 0)){
                selectedInitializer.setOptionByAlias(CHANNEL_SCANNING, "disabled");
            } //Resetting CSCNA if all channels are unchecked
            
        
        } else if (property.equals("initializerComment")){
            model.setSelectedInitializerComment(ve.getValue().toString());
            // update the comment about the selected Initializer
            displayCurrentInitializer();
        }      
    }
    private void viewerSetting(ViewerEvent ve)
    {
        // get the modified setting
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        // update the model
        model.updateSelectedInitializer(property, option);

    }
   
    @Override
    public void moduleChanged(ModuleEvent me) {
     
    }

    private void addNewPin(Pin modifiedPin) 
    {
       addNewPin(modifiedPin, false);        
    }
    /**
     * Differential pins get a register select value but are kept out of the model's channel list.
     */
    private void addNewPin(Pin modifiedPin, boolean differentialSampling) // Add differential sampling check 
    {
         
        // convert the pin to be analog
        setAnalogPin(modifiedPin, modifiedPin.getNameInUsingModule() + "_Channel");
		
        // also add it to the model
		
		//set the register select value in the model
        if(modifiedPin.getCustomName().contains("VREF") == false){ // excluding VREF pins
            // The custom name already ends in "_Channel" here, so the VREF test checks the name
            // setAnalogPin just assigned. The select value comes from the CH0SA option whose name
            // equals the pin's name.
            int value = super.getModuleData().getSetting(CHANNEL_BITS).getOption(modifiedPin.getNameInUsingModule()).getValue();
            modifiedPin.setRegisterSelectValue(value);
            if(differentialSampling == false){
               model.addNewChannel(modifiedPin);
            }
        }
    }
    
    /**
     * Makes a pin an analog input with its weak pull-up off, where the pin has one.
     */
    private void setAnalogPin(Pin modifiedPin, String customName){
        modifiedPin.setDigital(false);
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);
        if (modifiedPin.getHasWPU())
            modifiedPin.setWpuEnable(false);
        modifiedPin.setCustomName(customName);
    }
    
    /**
     * The external-reference icon is refreshed because the removed pin may have been the
     * reference.
     */
    private void removePin(Pin modifiedPin) 
    {
      // remove the pin from the model
        model.removeChannel(modifiedPin);
        
        // update the external reference icon on the viewer (in case an external reference was unassigned)
        viewer.setIsExternalReference(model.isExternalReference());
    }
    
    /**
     * Always asks for focus. The mode is queued for generation only if code was already generated,
     * because an ungenerated mode is already queued.
     */
    private void requestFocusAndGenerate(boolean generate) {
        needsFocus();
         // mark that this needs to be generated (if generate is true)
        if (generate && codeGenerated){
            codeGenerated = false;
            addToGenerateList();
        }        
                
    }

    /**
     * Method to compute the sampling frequency as 1/(11500 * Tad).
     * @param tAd Conversion clock period 
     * @return String representing the Sampling Frequency value in kHz, or "-" when Tad is 1
     */
    private String computeSamplingFrequency(float tAd) {
        float samplingFrequency ;
        String result = "-";
        if (tAd == 1){
            result = "-";
        }
        else{
             samplingFrequency = 1/(11500 * tAd);
             result = Float.toString(samplingFrequency); 
             result += " kHz";
          
        }
        
        return result;
    }
    
    private float computeTad(Initializer initializer){
        // calculate the Tad
        operationFrequency = PCGManager.getManager().getClockFrequency();
        float tAd;
        // Only the FOSC/2 source (matched ignoring case) uses ADCS. Any other clock source reports
        // the model's minimum Tad, so the minimum-Tad check in the viewer always passes for it.
        if (initializer.getOptionByAlias(CLOCK_SOURCE).equalsIgnoreCase(ADC_SYSTEM_CLOCK)){
            long convClk = Long.parseLong(initializer.getOptionByAlias(CONV_CLOCK));
            // Tad is (ADCS + 1) divided by the clock frequency, because the ADCS field holds the
            // count minus one. For example, ADCS = 3 at 16000000 gives 4 / 16000000 = 0.00000025.
            // The long is promoted to float, so a zero frequency gives Infinity instead of
            // throwing an exception.
            tAd = ((convClk + 1) / operationFrequency); // since this is based on the number of counts sum result by 1
        } else {
            tAd = model.getMinimumTad();
        }
        return tAd;
    }
    
    /**
     * Sets up a VREF pin and names it with "+" turned into "p" and "-" into "n". For example,
     * "VREF+" becomes "VREFp".
     */
    private void setPin(String name, Pin pin){
        pin.setDigital(false);
        pin.setDirection(Pin.INPUT);
        pin.setStartingValue(false);
        if (pin.getHasWPU())
            pin.setWpuEnable(false);
        if(name.contains("+"))
            name = name.replace("+", "p");
        if(name.contains("-"))
            name = name.replace("-", "n");
        pin.setCustomName(name);
    }
    
    /**
     * Returns the pin the caller should store. That is null after a release or a failed request,
     * and the existing pin when one is already held.
     */
    private Pin handlePin(Pin pin, String pinName, boolean enabled){
        
        if(enabled){
            if(pin == null){
                pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                    if(pin != null){
                        setPin(pinName,pin);
                    }
                }
            }else{
                if(pin != null)
                    PCGManager.getManager().releasePin(pin);
            pin = null;
            }
        
        return pin;
    }
    
}
