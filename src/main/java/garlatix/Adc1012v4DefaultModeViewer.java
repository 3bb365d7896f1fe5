/*
 * Builds a Swing form for one ADC mode: an initializer picker with add and remove buttons, a
 * checkbox, combo box or spinner per setting, a positive channel list, scan and interrupt boxes, a
 * channel table over the host's table model, and three message labels. Each user action goes out
 * through fire as a ViewerEvent of type "action" or "setting" to the registered listeners, which
 * answer by calling the public display methods. Those methods raise the updating flag while they
 * change controls, so the combo box and spinner events that their changes cause are dropped
 * instead of being sent back as new edits.
 */
package garlatix;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableModel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static garlatix.Adc1012v4DefaultMode.*;

/**
 * The viewer of the "Read analog channels" mode. Each control fires a ViewerEvent to the listeners;
 * displayCurrentInitializerSettings shows the selected initializer without firing any.
 */
public class Adc1012v4DefaultModeViewer extends ModeContainer {
    /**
     * fire walks a copy of this list, so a listener may add or remove listeners while an event is
     * being delivered.
     */
    private final ArrayList<ViewerEventListener> listeners = new ArrayList<>();
    private final ArrayList<Initializer> initializers;
    private final TableModel tableModel;
    private final float minimumTad;
    /**
     * While true, fire drops every event; it is raised around each programmatic change to a
     * control whose listener would otherwise report that change as a user edit.
     */
    private boolean updating;

    /**
     * Zero rows with two columns lets row append any number of label and control pairs, filled
     * left to right.
     */
    private final JPanel form = new JPanel(new GridLayout(0, 2, 6, 2));
    // the controls are package-private so that the tests can use them as a user would
    final JButton addButton = new JButton("Add");
    final JButton removeButton = new JButton("Remove");
    final JComboBox<String> initializerList = new JComboBox<>();
    final JTextField initializerName = new JTextField();
    final JTextField initializerComment = new JTextField();
    /**
     * Keyed by setting alias, as the tests look them up, for example "ADON".
     */
    final Map<String, JCheckBox> boxes = new HashMap<>();
    final Map<String, JComboBox<String>> lists = new HashMap<>();
    final Map<String, JSpinner> numbers = new HashMap<>();
    final JComboBox<String> positiveChannel = new JComboBox<>();
    final JTable table;
    final JCheckBox scanning = new JCheckBox("Enable channel scanning");
    final JCheckBox interrupt = new JCheckBox("Conversion finished interrupt");
    final JLabel tad = new JLabel(" ");
    final JLabel differential = new JLabel(" ");
    private final JLabel externalReference = new JLabel(" ");

    /**
     * The combo lists are keyed by each Setting's getName, while displayCurrentInitializerSettings
     * looks them up by the PVCFG to DIFF_SAMPLING constants, so those names must match or that
     * lookup returns null.
     */
    public Adc1012v4DefaultModeViewer(TableModel tableModel, ArrayList<Initializer> initializers, Setting pvcfg,
            Setting nvcfg, Setting conversionTrigger, Setting outputFormat, Setting clockSource, Setting diffSampling,
            float minimumTad) {
        super.setLayout(new BorderLayout());
        this.tableModel = tableModel;
        this.initializers = initializers;
        this.minimumTad = minimumTad;

        JPanel buttons = new JPanel(new GridLayout(1, 2));
        buttons.add(addButton);
        buttons.add(removeButton);
        addButton.addActionListener(e -> fire("action", "addInitializer", null));
        removeButton.addActionListener(e -> fire("action", "removeInit", null));
        // Sends the new index; the -1 and intermediate indexes that arise while listInitializers
        // rebuilds the list are dropped because that method raises updating.
        initializerList.addActionListener(e -> fire("action", "initializerChanged", initializerList.getSelectedIndex()));
        initializerName.addActionListener(e -> {
            fire("action", "initializerNameChanged", initializerName.getText());
            // The listener has already renamed the initializer when fire returns, so rebuilding
            // the list here makes the combo box show the new name at the same index.
            listInitializers(initializerList.getSelectedIndex());
        });
        initializerComment.addActionListener(e -> fire("action", "initializerComment", initializerComment.getText()));
        row("Initializer", initializerList);
        row("", buttons);
        row("Name (Enter)", initializerName);
        row("Comment (Enter)", initializerComment);

        // Each box reports "enabled" or "disabled", the same words that
        // displayCurrentInitializerSettings compares against when it sets the boxes back.
        for (String alias : new String[]{ADC_ENABLE, AUTO_SAMPLING, MANUAL_SAMPLING, OPERATION_MODE}) {
            JCheckBox box = new JCheckBox();
            box.addActionListener(e -> fire("setting", alias, box.isSelected() ? "enabled" : "disabled"));
            boxes.put(alias, box);
            row(alias, box);
        }
        for (Setting setting : new Setting[]{pvcfg, nvcfg, conversionTrigger, outputFormat, clockSource, diffSampling}) {
            JComboBox<String> list = new JComboBox<>();
            // Items are the option names in the setting's own order, so the display method must
            // pass one of these names to setSelectedItem for the selection to change.
            setting.getOptionsIterator().forEachRemaining(option -> list.addItem(option.getName()));
            list.addActionListener(e -> fire("setting", setting.getName(), list.getSelectedItem()));
            lists.put(setting.getName(), list);
            row(setting.getName(), list);
        }
        // The spinners limit user input to 0 to 255 and 0 to 31; SpinnerNumberModel does no bounds
        // check in setValue, so values set by the display method are not clamped.
        numbers.put(CONV_CLOCK, new JSpinner(new SpinnerNumberModel(0, 0, 255, 1)));
        numbers.put(AUTO_SAMPLE_TIME, new JSpinner(new SpinnerNumberModel(0, 0, 31, 1)));
        // Iterating a HashMap, the two spinner rows appear in the hash order of their aliases, not
        // in the order they were put.
        numbers.forEach((alias, spinner) -> {
            spinner.addChangeListener(e -> fire("setting", alias, spinner.getValue().toString()));
            row(alias, spinner);
        });
        // Sends the row index, not the name, because listChannels keeps the combo items in step
        // with the table rows, one for one.
        positiveChannel.addActionListener(e -> fire("setting", CHANNEL_BITS, positiveChannel.getSelectedIndex()));
        row("Positive channel (CH0SA)", positiveChannel);
        // The user's new state is reported first, then the box is forced back on if any table row
        // is still scanned; setSelected fires no action event, so this correction is not reported.
        scanning.addActionListener(e -> {
            fire("action", "channelScanningChanged", Boolean.toString(scanning.isSelected()));
            scanning.setSelected(scanning.isSelected() || anyScanned());
        });
        interrupt.addActionListener(e -> fire("setting", "interrupt", interrupt.isSelected()));
        row("", scanning);
        row("", interrupt);

        // Overriding setValueAt catches every edit made through the table, including direct calls
        // from code.
        table = new JTable(tableModel) {
            @Override
            public void setValueAt(Object value, int row, int column) {
                // The table model keeps only the scan column, so a name edit reaches the pin only
                // through the events below.
                super.setValueAt(value, row, column);
                // Firing channelChanged first makes the edited row the selected channel, so the
                // name change that follows applies to that row and not to an earlier selection.
                fire("action", "channelChanged", row);
                if (column == 0) {
                    fire("action", "channelNameChanged", value.toString());
                } else {
                    // For a scan edit the box is recomputed from all rows and then reported, so
                    // unticking the last scanned row also reports scanning as off.
                    scanning.setSelected(anyScanned());
                    fire("action", "channelScanningChanged", Boolean.toString(scanning.isSelected()));
                }
            }
        };
        // Ignores the interim events of a drag and the -1 row of a cleared selection.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && table.getSelectedRow() >= 0)
                fire("action", "channelChanged", table.getSelectedRow());
        });
        // The data model's changed calls fireTableDataChanged, so each channel add, remove or
        // rename rebuilds the positive channel list.
        tableModel.addTableModelListener(e -> listChannels());
        // Initial fill, because channels that existed before this viewer was built produced no
        // table event.
        listChannels();
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(420, 200));

        JPanel messages = new JPanel();
        messages.setLayout(new BoxLayout(messages, BoxLayout.Y_AXIS));
        messages.add(tad);
        messages.add(differential);
        messages.add(externalReference);
        add(form, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(messages, BorderLayout.SOUTH);
    }

    private void row(String label, JComponent control) {
        form.add(new JLabel(label));
        form.add(control);
    }

    /**
     * Every user-triggered event passes through here, so raising updating silences the whole
     * viewer at once.
     */
    private void fire(String type, String property, Object value) {
        if (updating)
            return;
        ViewerEvent event = new ViewerEvent(this, type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners))
            listener.viewerChanged(event);
    }

    /**
     * Reads column 2 of each row; Boolean.TRUE.equals treats a null cell as not scanned.
     */
    private boolean anyScanned() {
        for (int row = 0; row < tableModel.getRowCount(); row++)
            if (Boolean.TRUE.equals(tableModel.getValueAt(row, 2)))
                return true;
        return false;
    }

    private void listChannels() {
        // Rebuilding fires combo box action events for each removal and addition, so updating is
        // raised and then restored to its earlier value, which keeps it raised when a caller had
        // already set it.
        boolean wasUpdating = updating;
        updating = true;
        int selected = positiveChannel.getSelectedIndex();
        positiveChannel.removeAllItems();
        for (int row = 0; row < tableModel.getRowCount(); row++)
            positiveChannel.addItem(tableModel.getValueAt(row, 0).toString());
        // Clamps the old index to the new last row: with 7 rows and row 6 selected, removing a row
        // leaves 6 rows and selects 5; with no rows it becomes -1, which clears the selection.
        positiveChannel.setSelectedIndex(Math.min(selected, tableModel.getRowCount() - 1));
        updating = wasUpdating;
    }

    private void listInitializers(int selected) {
        boolean wasUpdating = updating;
        updating = true;
        initializerList.removeAllItems();
        for (Initializer initializer : initializers)
            initializerList.addItem(initializer.getName());
        // selected must be -1 or a valid index of initializers, since JComboBox.setSelectedIndex
        // throws IllegalArgumentException otherwise.
        initializerList.setSelectedIndex(selected);
        updating = wasUpdating;
    }

    /** Shows the selected initializer's settings and Tad, and the differential message. */
    public void displayCurrentInitializerSettings(int index, String adcEnable, String autoSampling,
            String manualSampling, String operationMode, String pvcfg, String nvcfg, String conversionTrigger,
            String outputFormat, String clockSource, String convClock, String autoSampleTime, String tAd,
            boolean tAdAboveMinimum, boolean diffChannelMsg, String chName, String diffSampling) {
        // The flag is set to false at the end rather than restored to an earlier value.
        updating = true;
        listInitializers(index);
        // index must be valid in initializers, or get throws.
        initializerName.setText(initializers.get(index).getName());
        initializerComment.setText(initializers.get(index).getComment());
        String[] states = {adcEnable, autoSampling, manualSampling, operationMode};
        String[] aliases = {ADC_ENABLE, AUTO_SAMPLING, MANUAL_SAMPLING, OPERATION_MODE};
        // Any state other than exactly "enabled", null included, leaves the box unticked.
        for (int i = 0; i < aliases.length; i++)
            boxes.get(aliases[i]).setSelected("enabled".equals(states[i]));
        String[] options = {pvcfg, nvcfg, conversionTrigger, outputFormat, clockSource, diffSampling};
        aliases = new String[]{PVCFG, NVCFG, CONVERSION_TRIGGER, OUTPUT_FORMAT, CLOCK_SOURCE, DIFF_SAMPLING};
        for (int i = 0; i < aliases.length; i++)
            lists.get(aliases[i]).setSelectedItem(options[i]);
        // The counts arrive as decimal text; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        numbers.get(CONV_CLOCK).setValue(Integer.valueOf(convClock));
        numbers.get(AUTO_SAMPLE_TIME).setValue(Integer.valueOf(autoSampleTime));
        // With tAd "2.5E-7" and tAdAboveMinimum false this reads "Tad: 2.5E-7 s (minimum Tad
        // 7.5E-7 s): below the minimum Tad", the float being printed by Float.toString.
        tad.setText("Tad: " + tAd + " s (minimum Tad " + minimumTad + " s)"
                + (tAdAboveMinimum ? "" : ": below the minimum Tad"));
        tad.setForeground(tAdAboveMinimum ? Color.BLACK : Color.RED);
        // A single space rather than an empty string keeps the label's line height, so the message
        // area does not shift when text appears.
        differential.setText(diffChannelMsg ? "Differential sampling against " + chName : " ");
        updating = false;
    }

    /** Selects a row of the channel table without firing, and shows whether its pin is a VREF. */
    public void setSelectedChannel(int row, boolean isExternalReference) {
        // A row outside the table leaves the current selection as it is; updating stops the
        // selection listener from sending channelChanged back.
        updating = true;
        if (row >= 0 && row < table.getRowCount())
            table.setRowSelectionInterval(row, row);
        setIsExternalReference(isExternalReference);
        updating = false;
    }

    public void setIsExternalReference(boolean isExternalReference) {
        externalReference.setText(isExternalReference ? "The selected channel's pin also carries a voltage reference" : " ");
    }

    /**
     * setSelected fires no action event, so the host's report does not come back as a user change.
     */
    public void setADCInterrupt(boolean enabled) { interrupt.setSelected(enabled); }

    public void addViewerListener(ViewerEventListener listener) { listeners.add(listener); }
    public void removeViewerListener(ViewerEventListener listener) { listeners.remove(listener); }

    /**
     * Afterwards the viewer sends events to no one and holds no child components.
     */
    public void cleanUp() {
        listeners.clear();
        removeAll();
    }
}
