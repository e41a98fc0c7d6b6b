/*
 * Walks through MIDI configurations in one launch: the configurations pop-up, the new and edit
 * sheets, and saving and opening a setup file. The tests run in name order and share the program's
 * state, so each starts from what the one before left. Test a adds Studio and gives Default one
 * external device, and b empties Default. Test c leaves Studio, My-Setup and My-Setup-1 beside
 * Default, and d relies on all of these. Checks compare the MIDI side, the files on disk and the
 * setup view's own widget list.
 */
import static org.junit.Assert.*;

import com.apple.audio.midi.MIDIDevice;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSAttributedString;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The configurations pop-up, the new and edit configuration sheets, saving and opening a setup. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationsTest {
    static NSPopUpButton configurations;
    static NSMatrix buttons;

    @BeforeClass public static void launch() throws Exception {
        // The stored default tab 1 makes the program open on its MIDI tab.
        Host.launch("ConfigurationsTest", 1);
        configurations = Host.nib("configurationPopUp");
        buttons = Host.nib("buttonMatrix");
    }

    static String titles() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < configurations.numberOfItems(); i++)
            s.append(i == 0 ? "" : "|").append(configurations.itemAtIndex(i).isSeparatorItem() ? "---" : configurations.itemAtIndex(i).title());
        return s.toString();
    }

    /**
     * Counts the external device widgets the setup view draws, to set against MIDIDevice's own
     * count.
     */
    static int externals() { return ((Vector<MIDIDeviceWidget>) Host.field(Host.nib("setupView"), "mDeviceWidgets")).stream().filter(MIDIDeviceWidget::isExternal).toArray().length; }

    static Path config(String name) { return Host.home.resolve("Library/Audio/MIDI Configurations/" + name + ".mcfg"); }

    /**
     * Opens the new-configuration sheet through its pop-up item, names the configuration and
     * closes the sheet with the given button; the short loop run lets the chosen configuration
     * install.
     */
    static void newConfiguration(String name, String button) {
        Host.choose(configurations, "New Configuration...");
        NSWindow sheet = Host.nib("newConfigurationSheet");
        assertTrue(Host.app.isSheetOpen(sheet));
        ((NSTextField) Host.nib("newConfigurationName")).setStringValue(name);
        ((NSButton) Host.nib(button)).performClick(null);
        assertFalse(Host.app.isSheetOpen(sheet));
        Host.run(0.1);
    }

    @Test public void a_popupListsConfigurationsAndInstallsTheChosenOne() throws Exception {
        assertEquals("Default|---|New Configuration...|Edit Configuration...", titles());
        assertEquals("Default", configurations.titleOfSelectedItem());
        // The first button adds one external device to Default, which the switch back at the end
        // of this test finds again.
        buttons.cellAtLocation(0, 0).performClick(null);
        Host.run(0.1);

        Host.choose(configurations, "New Configuration...");
        assertEquals("Untitled", ((NSTextField) Host.nib("newConfigurationName")).stringValue());
        ((NSButton) Host.nib("newConfigurationCancel")).performClick(null);
        assertEquals("Cancel restores the selection", "Default", configurations.titleOfSelectedItem());

        newConfiguration("Studio", "newConfigurationOK");
        // The replace accepts Studio listed either before or after Default.
        assertEquals("Default|Studio|---|New Configuration...|Edit Configuration...", titles().replace("Studio|Default", "Default|Studio"));
        assertEquals("Studio", configurations.titleOfSelectedItem());
        assertEquals("Studio", ConfigurationManager.getCurrentConfigName());
        assertEquals("a new configuration has no external devices", 0, MIDIDevice.getNumberOfExternalDevices());
        assertEquals(0, externals());

        Host.choose(configurations, "Default");
        Host.run(0.1);
        assertEquals("Default", ConfigurationManager.getCurrentConfigName());
        assertEquals(1, externals());
    }

    @Test public void b_aNewConfigurationOfAnExistingNameAsksFirst() throws Exception {
        newConfiguration("Default", "newConfigurationOK");
        // Without a prepared answer the overwrite alert gives its default button, which keeps
        // Default with its one device; AlternateReturn then overwrites it with an empty
        // configuration.
        assertEquals("the default button keeps the old one", 1, MIDIDevice.getNumberOfExternalDevices());
        NSAlertPanel.setNextAnswer(NSAlertPanel.AlternateReturn);
        newConfiguration("Default", "newConfigurationOK");
        assertEquals("overwritten", 0, MIDIDevice.getNumberOfExternalDevices());
        assertEquals("Default", configurations.titleOfSelectedItem());
    }

    static int row(NSTableView table, String name) {
        for (int i = 0; i < table.numberOfRows(); i++)
            if (((NSAttributedString) table.displayedValue(0, i)).string().equals(name)) return i;
        return -1;
    }

    @Test public void c_editSheetDuplicatesRenamesAndDeletes() throws Exception {
        Host.choose(configurations, "Edit Configuration...");
        NSWindow sheet = Host.nib("editConfigurationSheet");
        NSTableView table = Host.nib("editConfigurationTable");
        NSMatrix edit = Host.nib("editConfigurationButtons");
        assertTrue(Host.app.isSheetOpen(sheet));
        assertEquals(2, table.numberOfRows());
        NSAttributedString current = (NSAttributedString) table.displayedValue(0, row(table, "Default"));
        // The font attribute of the cell text marks the installed configuration.
        assertTrue("the current one is bold", ((NSFont) current.attributes().objectForKey("NSFont")).isBold());
        assertFalse(((NSFont) ((NSAttributedString) table.displayedValue(0, row(table, "Studio"))).attributes().objectForKey("NSFont")).isBold());

        table.selectRow(row(table, "Default"), false);
        // Button rows are 0 duplicate, 1 rename and 2 delete.
        assertFalse("the current one can't be deleted", edit.cellAtLocation(2, 0).isEnabled());
        table.selectRow(row(table, "Studio"), false);
        edit.cellAtLocation(0, 0).performClick(null);
        assertTrue(Files.exists(config("Studio-1")));
        table.selectRow(row(table, "Studio-1"), false);
        // Duplicating Studio-1 gives Studio-2, not Studio-1-1: a trailing number is raised by one.
        edit.cellAtLocation(0, 0).performClick(null);
        assertTrue("the next number after a numeric suffix", Files.exists(config("Studio-2")));

        table.selectRow(row(table, "Studio-2"), false);
        edit.cellAtLocation(1, 0).performClick(null);
        // endEditing ends the in-place rename with the given text, which renames the file on disk
        // as well.
        table.endEditing("Live");
        assertTrue(Files.exists(config("Live")));
        assertFalse(Files.exists(config("Studio-2")));
        assertTrue(row(table, "Live") >= 0);

        table.selectRow(row(table, "Studio-1"), false);
        assertTrue(edit.cellAtLocation(2, 0).isEnabled());
        edit.cellAtLocation(2, 0).performClick(null);
        assertFalse(Files.exists(config("Studio-1")));
        // Deleting Studio-1 leaves Default, Studio and Live.
        assertEquals(3, table.numberOfRows());

        table.selectRow(row(table, "Live"), false);
        edit.cellAtLocation(1, 0).performClick(null);
        table.endEditing("Studio");
        assertTrue("a name in use is refused", row(table, "Live") >= 0);
        assertTrue(Files.exists(config("Live")));
        ConfigurationManager.rename("Live", "My-Setup");
        // Setup is no number, so duplicating My-Setup appends -1 instead of counting up.
        ConfigurationManager.duplicate("My-Setup");
        assertTrue("a suffix that is no number stays", Files.exists(config("My-Setup-1")));

        ((NSButton) Host.nib("editConfigurationDone")).performClick(null);
        assertFalse(Host.app.isSheetOpen(sheet));
        assertEquals("Default", configurations.titleOfSelectedItem());
        // Seven items: Default, Studio, My-Setup, My-Setup-1, the separator and the two commands.
        assertEquals(7, configurations.numberOfItems());
    }

    @Test public void d_saveToAFileAndOpenItAgain() throws Exception {
        Path file = Host.home.resolve("setup.mcfg");
        NSMenu fileMenu = Host.app.mainMenu().itemAtIndex(1).submenu();
        // Default has been empty since b, so this click gives it exactly one external device to
        // save.
        buttons.cellAtLocation(0, 0).performClick(null);
        Host.run(0.1);
        NSSavePanel.savePanel().setNextAnswer(file.toString());
        fileMenu.performActionForItemAtIndex(1);
        // File menu item 1 saves the current setup to the prepared path, and the written text
        // carries the added device.
        assertTrue(Files.readString(file).contains("new external device"));

        Host.choose(configurations, "Studio");
        Host.run(0.1);
        assertEquals(0, MIDIDevice.getNumberOfExternalDevices());

        // No answer is prepared, so the open panel is cancelled and nothing changes.
        fileMenu.performActionForItemAtIndex(0);
        assertEquals("cancelled: nothing opened", 0, MIDIDevice.getNumberOfExternalDevices());
        NSOpenPanel.openPanel().setNextAnswer(file.toString());
        fileMenu.performActionForItemAtIndex(0);
        Host.run(0.1);
        assertEquals(1, MIDIDevice.getNumberOfExternalDevices());
        assertEquals(1, externals());
        // Opening installs the configuration the file was saved from, so the pop-up moves from
        // Studio back to Default.
        assertEquals("the file's configuration is shown", "Default", configurations.titleOfSelectedItem());
    }
}
