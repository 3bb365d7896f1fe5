package garlatix;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;

/**
 * The data model of the ADC mode: its channels (the device's internal sources and the ANx pins
 * picked in the Pin Manager) and its initializers. The host fills the driver templates from it.
 */
public class ADCDefaultModel extends ModuleConfigurationModel {

    /** A channel of the CH0SA multiplexer, with its select value and whether it is scanned. */
    public class Channel {
        private final String name;
        private final int selectValue;
        private final boolean scannable;
        private boolean scanEnabled;

        Channel(String name, int selectValue, boolean scannable) {
            this.name = name;
            this.selectValue = selectValue;
            this.scannable = scannable;
        }

        public String getName() { return name; }
        public String getCustomName() { return name; }
        public int getSelectValue() { return selectValue; }
    }

    /** A channel on an ANx pin: it takes its name and select value from the pin. */
    public class PinChannel extends Channel {
        private final Pin pin;

        PinChannel(Pin pin) {
            super(pin.getNameInUsingModule(), pin.getRegisterSelectValue(), true);
            this.pin = pin;
        }

        public Pin getPin() { return pin; }
        @Override
        public String getCustomName() { return pin.getCustomName(); }
    }

    private final String modulePrefix;
    private final float minimumTad;
    private final String instanceNumber;
    private String functionPrefix = "";
    private final ArrayList<Channel> channels = new ArrayList<>();
    private int selectedChannel;
    private final ArrayList<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer;
    private AbstractTableModel tableModel;

    /** differentialSampling tells whether the device samples against CH0NA; the viewer always shows CH0NA. */
    public ADCDefaultModel(String modulePrefix, float minimumTad, String instanceNumber, boolean differentialSampling) {
        this.modulePrefix = modulePrefix;
        this.minimumTad = minimumTad;
        this.instanceNumber = instanceNumber;
    }

    public String getModuleName() { return modulePrefix + instanceNumber; }
    public String getFunctionPrefix() { return functionPrefix; }
    public void setFunctionPrefix(String functionPrefix) { this.functionPrefix = functionPrefix; }
    public float getMinimumTad() { return minimumTad; }

    /** True while the host has the ADC interrupt among the module's interrupt sources. */
    public boolean getUseInterrupt() {
        return PCGManager.getManager().getInterruptSources(getModuleName()).containsKey(Adc1012v4DefaultMode.ADC_INTERRUPT);
    }

    public void addFixedChannel(String name, int selectValue) { addFixedChannel(name, selectValue, true); }

    /** scannable is false for a source, such as VBAT, that the scan register leaves out. */
    public void addFixedChannel(String name, int selectValue, boolean scannable) {
        channels.add(new Channel(name, selectValue, scannable));
        changed();
    }

    public void addNewChannel(Pin pin) {
        channels.add(new PinChannel(pin));
        changed();
    }

    public void removeChannel(Pin pin) {
        channels.removeIf(c -> c instanceof PinChannel pinChannel && pinChannel.getPin() == pin);
        selectedChannel = Math.min(selectedChannel, channels.size() - 1);
        changed();
    }

    /** The number of ANx channels; the internal sources are not counted. */
    public int getNumberOfChannels() { return getAllChannels().size(); }

    /** Every channel, as the table lists them. */
    public ArrayList<Channel> getChannels() { return channels; }

    /** The channels on ANx pins. */
    public ArrayList<PinChannel> getAllChannels() {
        ArrayList<PinChannel> pinChannels = new ArrayList<>();
        for (Channel channel : channels)
            if (channel instanceof PinChannel pinChannel)
                pinChannels.add(pinChannel);
        return pinChannels;
    }

    public String getName(int index) { return channels.get(index).getName(); }

    /** The select value as "0x" and hex digits, such as "0x1A". */
    public String getRegisterSelectValue(int index) {
        return "0x" + Integer.toHexString(channels.get(index).getSelectValue()).toUpperCase();
    }

    public boolean getIsScanEnabled(int index) { return channels.get(index).scanEnabled; }

    public int getScanCount() {
        return (int) channels.stream().filter(c -> c.scanEnabled).count();
    }

    public int getSelectedChannel() { return selectedChannel; }
    public void setSelectedChannel(int index) { selectedChannel = index; }

    /** The pin of the selected channel, or null for an internal source or no selection. */
    private Pin selectedPin() {
        return selectedChannel >= 0 && channels.get(selectedChannel) instanceof PinChannel pinChannel
                ? pinChannel.getPin() : null;
    }

    /** Renames the pin of the selected channel; an internal source keeps its name. */
    public void setSelectedPinName(String name) {
        if (selectedPin() != null) {
            selectedPin().setCustomName(name);
            changed();
        }
    }

    /** True when the selected channel's pin also carries an external voltage reference. */
    public boolean isExternalReference() {
        return selectedPin() != null && selectedPin().isExternalReference();
    }

    /** A table model over the channel list: name (editable for pins), select value and scan box. */
    public AbstractTableModel getNewTableModel() {
        tableModel = new AbstractTableModel() {
            private final String[] columns = {"Channel", "Select value", "Scan"};

            @Override public int getRowCount() { return channels.size(); }
            @Override public int getColumnCount() { return columns.length; }
            @Override public String getColumnName(int column) { return columns[column]; }
            @Override public Class<?> getColumnClass(int column) { return column == 2 ? Boolean.class : String.class; }

            @Override
            public boolean isCellEditable(int row, int column) {
                Channel channel = channels.get(row);
                return column == 0 ? channel instanceof PinChannel : column == 2 && channel.scannable;
            }

            @Override
            public Object getValueAt(int row, int column) {
                return column == 0 ? channels.get(row).getCustomName()
                        : column == 1 ? getRegisterSelectValue(row) : channels.get(row).scanEnabled;
            }

            /** The scan box is kept here; a new name reaches the pin through setSelectedPinName. */
            @Override
            public void setValueAt(Object value, int row, int column) {
                if (column == 2)
                    channels.get(row).scanEnabled = (Boolean) value;
            }
        };
        return tableModel;
    }

    private void changed() {
        if (tableModel != null)
            tableModel.fireTableDataChanged();
    }

    public ArrayList<Initializer> getInitializers() { return initializers; }
    public void addInitializer(Initializer initializer) { initializers.add(initializer); }
    public Initializer getSelectedInitializer() { return initializers.get(selectedInitializer); }
    public int getSelectedInitializerIndex() { return selectedInitializer; }
    public void setSelectedInitializer(int index) { selectedInitializer = index; }

    /** Removes the selected initializer unless it is the last one left. */
    public void removeSelectedInitializer() {
        if (initializers.size() > 1) {
            initializers.remove(selectedInitializer);
            selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
        }
    }

    public void setSelectedInitializerName(String name) { getSelectedInitializer().setName(name); }
    public void setSelectedInitializerComment(String comment) { getSelectedInitializer().setComment(comment); }

    public void updateSelectedInitializer(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    /** The torn-down viewer's table is no longer told of changes. */
    public void cleanUp() { tableModel = null; }
}
