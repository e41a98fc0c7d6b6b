/*
 * Connects a MIDI studio view, a zoom slider, a configuration pop-up and three sheets (new
 * configuration, edit configuration, device properties) to the system MIDI setup and to
 * ConfigurationManager. initializeIfNeeded must run before anything else: it opens the MIDI
 * client, builds the device widgets, registers the notification observers, fills the pop-up and
 * finds the edit sheet's button matrix. Device widgets are rebuilt from the current MIDIDevice
 * lists on every rescan and placed from positions stored as device properties. The edit sheet's
 * table reads two parallel vectors (names and styled names), and each sheet action rebuilds them
 * from ConfigurationManager. Posted notification names route back into this class's own private
 * methods, so widgets can trigger sheets and rescans without holding a reference to it.
 */
import com.apple.audio.CAException;
import com.apple.audio.midi.MIDIClient;
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.midi.MIDISetup;
import com.apple.audio.util.CAFData;
import com.apple.audio.util.CAFString;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class MIDISetupController
{
	/**
	 * Returned as the cell value when mEditConfigDisplayList has not been created yet.
	 */
	public static final Object smDummyObject = new Object();		// to satisfy data source requirements
	/**
	 * Keys of the integer properties that store a device widget's position on the device itself,
	 * so a layout survives rescans and restarts; read back in
	 * _createAndAddWidgetsToViewImplementation.
	 */
	public static final CAFString smMIDIPropertyWidgetXPosition = new CAFString ("apple.midi.audiomidisetup.widget.xPosition");
	public static final CAFString smMIDIPropertyWidgetYPosition = new CAFString ("apple.midi.audiomidisetup.widget.yPosition");

	private static final float smDeviceWidgetSpacing              =   20.0F;
	/**
	 * New external devices cascade diagonally in steps of 20 and wrap back to 20 when the step
	 * reaches 340: the 17th add after start gives 340 and is reset to 20.
	 */
	private static final float smDeviceWidgetCascadeMax           =  340.0F;
	/**
	 * Vertical gap between the lowest built-in device row and the default row of external devices.
	 */
	private static final float smDeviceWidgetRowSpacing           =  100.0F;
	/**
	 * Range and starting value of the zoom slider, whose value is passed straight to the view as
	 * the icon size.
	 */
	private static final float smZoomMinValue = 16.0F, smZoomMaxValue = 128.0F, smZoomInitialValue = 64.0F;
	/**
	 * Only used to call separatorItem(); that separator marks the boundary between configuration
	 * names above it and the management items below it.
	 */
	private static final NSMenuItem smSeparatorItem = new NSMenuItem(); // used to obtain a separator item for the menu
	
	private static final String smDefaultConfigurationName = NSBundle.localizedString ("Untitled");
	private static final String smNewConfigurationString = NSBundle.localizedString ("New Configuration...");
	private static final String smEditConfigurationString = NSBundle.localizedString ("Edit Configuration...");
	private static final NSArray smLocationManagementItems = new NSArray (new Object[] {smNewConfigurationString, smEditConfigurationString});
	private static final String smEmptyString = "";

	/**
	 * Text attributes for the edit-sheet table: other configurations get the regular system font
	 * with calibrated white 0, the current one a bold font in a calibrated HSB colour.
	 */
	private static final NSDictionary smOtherDeviceFont = new NSDictionary (new Object[] { NSFont.systemFontOfSize (0.0F), NSColor.colorWithCalibratedWhite(0.0F, 1.0F) }, new Object[] { "NSFont", "NSColor" });
	private static final NSDictionary smCurrentDeviceFont = new NSDictionary (new Object[] { NSFont.boldSystemFontOfSize (0.0F), NSColor.colorWithCalibratedHSB (0.585F, 0.85F,0.75F, 1.0F) }, new Object[] { "NSFont", "NSColor" });

	private MIDIStudioSetupView		uiSetupView;
	private NSSlider				uiZoomSlider;
	private NSPopUpButton			uiConfigurationPopUp;
	private NSMatrix				uiButtonMatrix;

	private NSWindow				uiNewConfigurationSheet;
	private NSTextField				uiNewConfigurationNameField;
	
	private NSWindow				uiEditConfigurationSheet;
	private NSTableView				uiEditConfigurationTable;
	private NSWindow				mAppWindow;
	/**
	 * Found by scanning the edit sheet's subviews during initialization; rows 0, 1 and 2 hold the
	 * duplicate, rename and delete buttons.
	 */
	private NSMatrix				mEditConfigButtons;

	private NSWindow				uiMIDIPropertySheet;
	private MIDIDeviceSheetController			uiMIDIDeviceSheetController;
	
	/**
	 * The two vectors are parallel: table row i shows element i of mEditConfigDisplayList and acts
	 * on name i of mEditConfigList. mEditConfigList stays null until _populateEditConfigList first
	 * runs.
	 */
	private Vector			mEditConfigList = null;			// A vector of strings, one for each saved config.
	private Vector			mEditConfigDisplayList = null;	// A vector of NSAttributedString objects, for use as the data source for the config list in the manage configuration sheet

	private boolean mIsInitialized = false;
	private MIDIClient	mMIDIClient;
	/**
	 * Shared x and y offset of the last cascaded external device; starts at 0 so the first add
	 * lands at (20, 20).
	 */
	private float		mNextDeviceWidgetLocation;
	
	public boolean		isInitialized ()	{ return mIsInitialized; }
	
	/**
	 * Guarded by mIsInitialized, so later calls do nothing; the flag is set only after every step
	 * below has run.
	 */
	public void initializeIfNeeded (NSWindow inAppWindow)
	{
		if (!mIsInitialized)
		{
			mAppWindow = inAppWindow;

			mNextDeviceWidgetLocation = 0.0F;

			// open client, and rebuild view:
			try
			{
				// If the client cannot be created the trace is printed and initialization
				// continues with mMIDIClient null.
				mMIDIClient = new MIDIClient (new CAFString ("AudioMIDISetupClient"), uiSetupView);
			}
			catch (CAException e)	{	e.printStackTrace();	}
	
			mEditConfigDisplayList = new Vector();
			_createAndAddWidgetsToView();

			// Each selector takes one argument, the NSNotification; iaRemoveSelectedDevice
			// receives it as its ignored sender.
			NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("_UserSelectedNewMIDIDevice", new Class[]{ null } ), "UserSelectedNewMIDIDevice", null);
			NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("_notifyRescanMIDISystem", new Class[]{ null } ), "RescanMIDISystem", null);
			
			NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("iaRemoveSelectedDevice", new Class[]{ null }), "RemoveSelectedDevice", null);
			NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("_openMIDIPropertySheet", new Class[]{ null }), "_openMIDIPropertySheet", null);
		
			uiConfigurationPopUp.removeAllItems();
			// The separator goes in first and the management items are appended below it;
			// _populateConfigurationPopUp relies on this separator, deleting items from index 0
			// until it reaches it.
			uiConfigurationPopUp.menu().insertItemAtIndex(smSeparatorItem.separatorItem(), 0);	// insert a horizontal line above the two items in this menu specified below
			uiConfigurationPopUp.addItemsWithTitles (smLocationManagementItems);
			_populateConfigurationPopUp();
			// Set the default zoom of the MIDI Studio Setup Window.
			uiZoomSlider.setMinValue (smZoomMinValue);
			uiZoomSlider.setMaxValue (smZoomMaxValue);
			uiZoomSlider.setFloatValue (smZoomInitialValue);

			{
				// Find the button matrix in the edit configuration sheet and keep it in mEditConfigButtons.
				NSArray	subviews = uiEditConfigurationSheet.contentView().subviews();													
				// If the sheet held several matrices the last one found would be kept.
				for (int i = 0; i < subviews.count(); ++i)
				{
					NSView	currentView = (NSView)subviews.objectAtIndex(i);
					if (currentView instanceof NSMatrix)
						mEditConfigButtons = (NSMatrix)currentView;
				}
			}
			
			uiSetupView.setScanningDone();

			mIsInitialized = true;
		}
	}
	
	//
	// Action methods sent from UI objects or Menu items.
	//
	
	public void iaOpenMIDIDevicePropertySheet (Object sender)
	{
		// The sheet opens only when the root of the selected widget is a device widget; the posted
		// notification carries that widget to _openMIDIPropertySheet.
		SelectableWidget	selectedWidget = uiSetupView.selectedWidget();
		if (selectedWidget != null)
		{
			SelectableWidget	rootWidget = selectedWidget.getRootWidget();
			if (rootWidget instanceof MIDIDeviceWidget)
				NSNotificationCenter.defaultCenter().postNotification ("_openMIDIPropertySheet", rootWidget);
		}
	}
	
	public void iaAddExternalDevice (Object sender)
	{
		try {
			// The new device gets a localized default name and empty strings for its other two
			// text arguments, and is added to the setup before its widget is made.
			MIDIDevice		currentDevice = MIDISetup.createExternalDevice (new CAFString (NSBundle.localizedString ("new external device")), new CAFString (smEmptyString), new CAFString (smEmptyString));
			MIDISetup.addExternalDevice (currentDevice);
			MIDIDeviceWidget	currentWidget = new MIDIDeviceWidget (currentDevice, true);
			currentWidget.setFlipped (false);
			mNextDeviceWidgetLocation += smDeviceWidgetSpacing;
			if (mNextDeviceWidgetLocation >= smDeviceWidgetCascadeMax)
				mNextDeviceWidgetLocation = smDeviceWidgetSpacing;
			NSPoint	newLocation = new NSPoint (mNextDeviceWidgetLocation, mNextDeviceWidgetLocation);
			// store the new location as device properties
			try
			{	currentDevice.setIntegerProperty (smMIDIPropertyWidgetXPosition, (int) (mNextDeviceWidgetLocation));
				currentDevice.setIntegerProperty (smMIDIPropertyWidgetYPosition, (int) (mNextDeviceWidgetLocation));
			} catch (CAException e) { }
			currentWidget.setLocation (newLocation);
			uiSetupView.addDeviceWidget (currentWidget);
			
			uiSetupView.setNeedsDisplay(true);
		}
		catch (CAException e)	{	e.printStackTrace();	}
	}

	/**
	 * The widget leaves the view first; the device is then removed through the external or
	 * internal call chosen by isExternal, and a failure there is only printed, with the widget
	 * already gone.
	 */
	public void iaRemoveSelectedDevice (Object sender)  throws CAException
	{	
		if (uiSetupView.selectedWidget() != null) {
			SelectableWidget deathRowSelectableWidget = uiSetupView.selectedWidget().getRootWidget();
			if (deathRowSelectableWidget instanceof MIDIDeviceWidget) {
				MIDIDeviceWidget deathRowWidget = (MIDIDeviceWidget)deathRowSelectableWidget;
				uiSetupView.removeDeviceWidget (deathRowWidget);
				uiSetupView.setNeedsDisplay(true);
				
				uiSetupView.setNeedsDisplay(true);
					
				try {
					if (deathRowWidget.isExternal())
						MIDISetup.removeExternalDevice ((MIDIDevice)deathRowWidget.getModel());
					else
						MIDISetup.removeDevice ((MIDIDevice)deathRowWidget.getModel());
				} catch (CAException e) {	e.printStackTrace();	}
			}
		}
	}

	/**
	 * Restarts the MIDI system before rebuilding the widgets from the device lists it now reports.
	 */
	public void iaRescanMIDISystem (Object sender)	throws CAException	{
		MIDISetup.RestartMIDISystem ();
		_rescanMIDISystem ();
	}

	private void iaClearAllConnections (Object inSender)
	{
		// The confirmation runs as a sheet on the app window and reports back through
		// _clearAllConnectionsSheetEnded, where only the default (OK) button clears anything.
		NSAlertPanel.beginInformationalAlertSheet (NSBundle.localizedString ("Clear All Connections"), NSBundle.localizedString ("OK"), NSBundle.localizedString ("Cancel"), null, mAppWindow, this, new NSSelector("_clearAllConnectionsSheetEnded", new Class[] { NSWindow.class, int.class, Object.class }), null, this, NSBundle.localizedString ("You cannot undo this action.  Are you sure you want to clear all connections?") );
	}
	
	private void _clearAllConnectionsSheetEnded (NSWindow sheet, int returnCode, Object contextInfo)	throws CAException
	{
		if (returnCode == NSAlertPanel.DefaultReturn)
			uiSetupView.clearAllConnections ();
	}
	
	/**
	 * The slider is limited to 16..128, so the view only ever receives icon sizes in that range.
	 */
	public void iaZoomValueChanged (Object sender)	throws Exception
	{
		uiSetupView.setIconSize (uiZoomSlider.floatValue());				    
	}

	/**
	 * The sheet stays open when executeChanges returns false; once closed, menus are re-enabled
	 * with TRUE, pairing with the FALSE posted when the sheet opened.
	 */
	public void iaEndMIDIPropertySheetOK (Object sender)	throws CAException
	{
		if (uiMIDIDeviceSheetController.executeChanges()) {
			uiMIDIPropertySheet.close();
			NSApplication.sharedApplication().endSheet(uiMIDIPropertySheet, 0);
			uiMIDIDeviceSheetController.sheetEnded();

			NSNotificationCenter.defaultCenter().postNotification("setMenuStateViaNotification", Boolean.TRUE);
		}
	}

	/**
	 * Closes without calling executeChanges, so pending edits in the sheet are not applied.
	 */
	public void iaEndMIDIPropertySheetCancel (Object sender)	throws CAException
	{
		{
			uiMIDIPropertySheet.close();
			NSApplication.sharedApplication().endSheet(uiMIDIPropertySheet, 0);
			uiMIDIDeviceSheetController.sheetEnded();

			NSNotificationCenter.defaultCenter().postNotification("setMenuStateViaNotification", Boolean.TRUE);
		}
	}

	public void	iaConfigurationPopUpSelected (Object sender)
	{
		// Titles matching the two management strings open a sheet; any other title is taken as a
		// configuration name to install.
		String	selectionTitle = uiConfigurationPopUp.titleOfSelectedItem();
		if (selectionTitle.equals (smNewConfigurationString))
		{
			// An empty name field is filled with the localized "Untitled"; text left from an
			// earlier use is kept.
			if (uiNewConfigurationNameField.stringValue().equals (smEmptyString))
				uiNewConfigurationNameField.setStringValue (smDefaultConfigurationName);
			NSApplication.sharedApplication().beginSheet(uiNewConfigurationSheet, mAppWindow, this, null, this);	// this will be dismissed when the user hits OK or Cancel
		}
		else if (selectionTitle.equals(smEditConfigurationString))
		{
			// Rebuilt before the sheet opens so the table shows the current names and the current
			// configuration in bold.
			_populateEditConfigList ();
			NSApplication.sharedApplication().beginSheet(uiEditConfigurationSheet, mAppWindow, this, null, this);	// this will be dismissed when the user hits Done
		}
		else
		{
			try {
				// Choosing the configuration that is already current does nothing; after an install
				// failure the pop-up shows the current configuration again.
				if (!selectionTitle.equals (ConfigurationManager.getCurrentConfigName())) {
					ConfigurationManager.install (selectionTitle);
					this._rescanMIDISystem ();
				}
			} catch (Exception e) { _populateConfigurationPopUp (); }
		}
	}

	public void iaNewConfigurationOKPressed (Object sender)	throws CAException
	{
		// The pop-up is rebuilt at once so the new name appears above the separator.
		ConfigurationManager.makeAndAddNewConfiguration(uiNewConfigurationNameField.stringValue());
		_populateConfigurationPopUp();
		uiNewConfigurationSheet.close();
		NSApplication.sharedApplication().endSheet(uiNewConfigurationSheet, 0);
	}

	public void iaNewConfigurationCancelPressed (Object sender)
	{
		// The pop-up is still showing "New Configuration..." at this point; rebuilding reselects
		// the current configuration.
		_populateConfigurationPopUp();	// restore displayed selection to current value
		uiNewConfigurationSheet.close();
		NSApplication.sharedApplication().endSheet(uiNewConfigurationSheet, 0);
	}

	public void iaEditConfigurationDuplicatePressed (Object sender)
	{
		if (uiEditConfigurationTable.selectedRow() >= 0) {
			// The table row indexes mEditConfigList directly, which holds because both lists are
			// rebuilt together.
			String	selectedTitle = (String)mEditConfigList.elementAt(uiEditConfigurationTable.selectedRow());
			try {
				ConfigurationManager.duplicate (selectedTitle);
			} catch (CAException e) {}
		}
		// Rebuilt even when nothing was selected or duplicating failed, which also refreshes the
		// button states.
		_populateEditConfigList ();
	}

	public void iaEditConfigurationRenamePressed (Object sender)
	{
		// Starts in-place editing of column 0; the edited text is committed through
		// tableViewSetObjectValueForLocation.
		if (uiEditConfigurationTable.selectedRow() >= 0)
			uiEditConfigurationTable.editLocation (0, uiEditConfigurationTable.selectedRow(), null, true);
	}

	public void iaEditConfigurationDeletePressed (Object sender)
	{
		if (uiEditConfigurationTable.selectedRow() >= 0) {
			String	selectedTitle = (String)mEditConfigList.elementAt(uiEditConfigurationTable.selectedRow());
			try {
				// tableViewSelectionDidChange disables the delete button while the current
				// configuration is selected.
				ConfigurationManager.delete (selectedTitle);
			} catch (CAException e) {}
		}
		_populateEditConfigList ();
	}

	public void iaEditConfigurationDonePressed (Object sender)
	{
		_populateConfigurationPopUp();	// restore displayed selection to current value
		uiEditConfigurationSheet.close();
		NSApplication.sharedApplication().endSheet(uiEditConfigurationSheet, 0);
	}


	//
	// Load from / save to a file
	//
	public void openConfiguration (String inFilename)	throws Exception
	{
		// Reads the whole file into one array sized by the file length, wraps it as CAFData and
		// installs the setup built from it, then rebuilds the widgets and the pop-up to match.
		File myFile = new File (inFilename);
		FileInputStream myFIS = new FileInputStream (myFile);
		byte[] byteArray = new byte[(int)myFile.length()];
		myFIS.read (byteArray);
		myFIS.close();
		CAFData stateData = new CAFData (byteArray);
		MIDISetup mySetup = new MIDISetup (stateData);
		mySetup.install ();
		_rescanMIDISystem ();
		_populateConfigurationPopUp ();
	}

	public void saveConfiguration (String inFilename)	throws Exception
	{
		FileOutputStream myFOS = new FileOutputStream(new File(inFilename));
		// The current setup is written as the raw bytes of its data form, the same bytes
		// openConfiguration turns back into a MIDISetup.
		CAFData	thisSetupAsCAFData = MIDISetup.getCurrent().toData();
		byte[] thisSetupAsByteArray = thisSetupAsCAFData.toArray(0, thisSetupAsCAFData.length());
		myFOS.write(thisSetupAsByteArray);
		myFOS.flush();
		myFOS.close();
	}

	//
	// Private methods
	//
	private void _populateConfigurationPopUp ()
	{
		// In case this is not the first time this method has been called, the
		// old items need to be removed from the top of the popup menu.
		while (!(uiConfigurationPopUp.itemAtIndex(0).isSeparatorItem()))
			uiConfigurationPopUp.removeItemAtIndex (0);
		
		// Names are inserted at index 0 from last to first so they end up in list order above the
		// separator: for A, B, C it inserts C, then B, then A. Failing to select the current name
		// is ignored.
		Vector		names = ConfigurationManager.getConfigList();
		for (int i = names.size()-1; i >= 0; --i)
			uiConfigurationPopUp.insertItemAtIndex ((String)names.elementAt(i), 0);	// now just before the separator item is the first configuration item in the list
		try {
			uiConfigurationPopUp.selectItemWithTitle (ConfigurationManager.getCurrentConfigName());
		} catch (Exception e) {}
	}
                
	private void _populateEditConfigList ()
	{
		// The name list is refetched and the styled list rebuilt from it, keeping both in the same
		// order.
		mEditConfigList = ConfigurationManager.getConfigList();
                
		mEditConfigDisplayList.removeAllElements();
		for (int i = 0; i < mEditConfigList.size(); ++i) {
			String currentConfigName = (String)mEditConfigList.elementAt(i);
			if (currentConfigName.equals (ConfigurationManager.getCurrentConfigName()))
				mEditConfigDisplayList.addElement (new NSAttributedString (currentConfigName, smCurrentDeviceFont));
			else
				mEditConfigDisplayList.addElement (new NSAttributedString (currentConfigName, smOtherDeviceFont));
		}
		uiEditConfigurationTable.reloadData();
		// After reloadData the selection may be empty, so the buttons are updated first; row 0 is
		// then selected when there is at least one name.
		tableViewSelectionDidChange (null);	// synthesize selection-changed notification
		if (mEditConfigList.size() > 0)
			uiEditConfigurationTable.selectRow(0, false);
	}

	private void _openMIDIPropertySheet (NSNotification inNotification)
	{	try
		{
			// Menus are disabled (FALSE) while the sheet is up; the OK and Cancel handlers post
			// TRUE.
			NSNotificationCenter.defaultCenter().postNotification("setMenuStateViaNotification", Boolean.FALSE);

			// The notification object is the root device widget posted by
			// iaOpenMIDIDevicePropertySheet.
			uiMIDIDeviceSheetController.setDeviceWidget ((MIDIDeviceWidget)inNotification.object());
			NSApplication.sharedApplication().beginSheet(uiMIDIPropertySheet, mAppWindow, this, null, this);	// this will be dismissed when the user hits OK or Cancel
		}
		catch (CAException e) 	{ e.printStackTrace(); }
	}

	private void _notifyRescanMIDISystem (NSNotification inNotification)
	{
		_rescanMIDISystem ();
	}
	
	private void _rescanMIDISystem ()
	{
		// Clears the view, then rebuilds every widget from the current device lists.
		uiSetupView.reset();
		_createAndAddWidgetsToView();
	}

	private void _createAndAddWidgetsToView ()
	{	
		// CAException is caught inside the implementation, so notifications are switched back on
		// even when device enumeration fails partway.
		uiSetupView.setNotificationsOn (false);
		_createAndAddWidgetsToViewImplementation();
		uiSetupView.setNotificationsOn (true);
	}
	
	/**
	 * Built-in devices default to one row at y 20, each 20 past the previous widget's right edge:
	 * widths of 100 give x 20, 140, 260. yMax is 20 plus the tallest height, and external devices
	 * default to a row at yMax + 100, so a tallest widget of 80 puts them at y 200.
	 */
	private void _createAndAddWidgetsToViewImplementation ()
	{	try
		{
			float						yMax = 0.0F;
			NSPoint						widgetPlacement;

			float xPos = 0.0F;
			MIDIDevice					currentDevice;
			MIDIDeviceWidget			currentWidget;
			for (int i = 0; i < MIDIDevice.getNumberOfDevices(); ++i)
			{
				currentDevice = MIDIDevice.getDevice (i);
				currentWidget = new MIDIDeviceWidget (currentDevice, false);
				currentWidget.setFlipped (true);
				xPos += smDeviceWidgetSpacing;
				widgetPlacement = new NSPoint (xPos, smDeviceWidgetSpacing);
				try
				{
					float xPlace = currentDevice.getProperty (smMIDIPropertyWidgetXPosition);
					float yPlace = currentDevice.getProperty (smMIDIPropertyWidgetYPosition);
					// Stored positions replace the default, but xPos still advances by the
					// widget's width, so default slots stay reserved for positioned devices.
					widgetPlacement = new NSPoint (xPlace, yPlace);
				}
				catch	(CAException e) {}	// no position properties yet
				currentWidget.setLocation (widgetPlacement);
				uiSetupView.addDeviceWidget (currentWidget);
				xPos += currentWidget.size().width();
				yMax = Math.max (yMax, smDeviceWidgetSpacing + currentWidget.size().height());
			}

			xPos = 0.0F;
			for (int i = 0; i < MIDIDevice.getNumberOfExternalDevices(); ++i)
			{	
				currentDevice = MIDIDevice.getExternalDevice (i);
				currentWidget = new MIDIDeviceWidget (currentDevice, true);
				currentWidget.setFlipped (false);	// external devices are placed in a row below the other devices
				xPos += smDeviceWidgetSpacing;
				widgetPlacement = new NSPoint (xPos, yMax + smDeviceWidgetRowSpacing);
				try
				{
					float xPlace = currentDevice.getProperty (smMIDIPropertyWidgetXPosition);
					float yPlace = currentDevice.getProperty (smMIDIPropertyWidgetYPosition);
					widgetPlacement = new NSPoint (xPlace, yPlace);
				}
				catch	(CAException e) {}	// no position properties yet
				currentWidget.setLocation (widgetPlacement);
				uiSetupView.addDeviceWidget (currentWidget);
				xPos += currentWidget.size().width();
			}

			uiSetupView.setNeedsDisplay(true);

			// Posted after every build, on rescans as well as at startup.
			NSNotificationCenter.defaultCenter().postNotification ("initialMIDISystemSweepCompleted", null);
		}
		catch (CAException e) 	{ e.printStackTrace(); }
	}

	//
	// Delegate and data source methods...
	//
	public int numberOfRowsInTableView (NSTableView inTableView)
	{
		// Reports no rows until initialization has created the display list.
		if (mEditConfigDisplayList != null)
			return mEditConfigDisplayList.size();
		else
			return 0;
	}

	public Object	tableViewObjectValueForLocation (NSTableView inTableView, NSTableColumn inTableColumn, int inRowIndex)
	{
		if (mEditConfigDisplayList != null)
			return mEditConfigDisplayList.elementAt (inRowIndex);
		else
			return smDummyObject;
	}

	public void		tableViewSetObjectValueForLocation (NSTableView inTableView, Object inObject, NSTableColumn inColumn, int inRowIndex)
	{
		// Called when an in-place rename ends; the old name comes from mEditConfigList at the same
		// row.
		if (inRowIndex >= 0 && inRowIndex < mEditConfigList.size()) {
			try {
				ConfigurationManager.rename ((String)mEditConfigList.elementAt(inRowIndex), (String)inObject);
			} catch (CAException e) {}
			// Rebuilding after a failed rename shows the old name again.
			_populateEditConfigList ();	// ensure all names are synchronized to the actual names
		}
	}

	public void tableViewSelectionDidChange (NSNotification inNotification)
	{
		{
			// A selected row enables duplicate and rename; delete is disabled while the current
			// configuration is selected. With no selection all three are disabled.
			int selectedRow = uiEditConfigurationTable.selectedRow();
			if (selectedRow >= 0) {
				mEditConfigButtons.cellAtLocation (0, 0).setEnabled(true);	// duplicate button
				mEditConfigButtons.cellAtLocation (1, 0).setEnabled(true);	// rename button
				if (((String)mEditConfigList.elementAt(selectedRow)).equals (ConfigurationManager.getCurrentConfigName()))
					mEditConfigButtons.cellAtLocation (2, 0).setEnabled(false);	// delete button
				else
					mEditConfigButtons.cellAtLocation (2, 0).setEnabled(true);	// delete button
			}
			else {
				mEditConfigButtons.cellAtLocation (0, 0).setEnabled(false);	// duplicate button
				mEditConfigButtons.cellAtLocation (1, 0).setEnabled(false);	// rename button
				mEditConfigButtons.cellAtLocation (2, 0).setEnabled(false);	// delete button
			}	
		}
	}
}
