/*
 * Runs a sheet that shows and edits one MIDI device's properties, pulling values from the device
 * into Cocoa controls and writing them back when the user applies. awakeFromNib wires
 * notifications, combo boxes and the expert table and collapses the sheet; setDeviceWidget then
 * loads a device into every control; executeChanges validates the SysEx field and writes the
 * controls back to the device. Choosing a model in the combo boxes fetches that model's defaults
 * from the MIDI device database, copies the ones with a control into the controls, and keeps the
 * rest for executeChanges. An icon-picker view can be swapped into the place of the
 * advanced-properties tab view inside the same superview. awakeFromNib must run before
 * setDeviceWidget, and setDeviceWidget before executeChanges, because they create mPropertyValues
 * and set mDevice.
 */
import com.apple.audio.CAException;
import com.apple.audio.jdirect.MIDIDeviceDB;
import com.apple.audio.jdirect.MIDIDeviceDBProperty;
import com.apple.audio.jdirect.MIDIDeviceDBPropertyList;
import com.apple.audio.jdirect.MIDIDeviceDBStringList;
import com.apple.audio.midi.MIDIDevice;
import com.apple.audio.util.CAFString;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSComboBox;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSResponder;
import com.apple.cocoa.application.NSTabView;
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
import com.apple.cocoa.foundation.NSNumberFormatter;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

import static com.apple.audio.midi.MIDIConstants.*;

import java.io.File;
import java.util.Vector;

/**
 * Serves as the next responder of the window's content view, data source and delegate of the
 * expert property table, and delegate of the SysEx text field.
 */
public class MIDIDeviceSheetController extends NSResponder {

	//  UI objects
	
	private NSWindow						window;
	private NSImageView						uiWidgetIconButton;
	private NSTextField						uiDeviceName;
	private NSComboBox						uiDeviceMfr;
	private NSComboBox						uiDeviceModel;
	private NSTextField						uiDeviceState;
	private NSButton						uiMorePropertiesButton;
	
	/**
	 * Takes turns with uiIconViewContainingView in the same superview; only one of the two is in
	 * the view hierarchy at a time.
	 */
	private NSTabView						uiAdvancedPropertiesTabView;
	private MIDIChannelMatrixView			uiTransmitChannelMatrixView;
	private NSMatrix						uiTransmitParameterMatrix;
	private MIDIChannelMatrixView			uiReceiveChannelMatrixView;
	private NSMatrix						uiReceiveParameterMatrix;
	private NSMatrix						uiFeatureMatrix;
	private NSTextField						uiSysExID;
	private NSTableView						uiExpertPropertyTable;
	
	/**
	 * Replaces the tab view in mSwappableViewSuperview while the icon picker is showing.
	 */
	private NSView 							uiIconViewContainingView;
	private IconView						uiIconView;	

	/**
	 * Returned to the table for any column whose identifier is not recognised.
	 */
	private static final Object smDummyObject = new NSObject ();
	private static final String smOnlineString = NSBundle.localizedString ("Device Is Online");
	private static final String smOfflineString = NSBundle.localizedString ("Device Is Offline");
	private static final String smEmptyString = "";
	/**
	 * Shown whenever a value cannot be read; executeChanges also treats this exact text in the
	 * SysEx field as "no value" and skips it.
	 */
	private static final String smNotApplicableString = NSBundle.localizedString ("n/a");
	/**
	 * Type codes stored in kPropertyTypes, telling _populateExpertProperties whether to read a
	 * property as a string or an integer.
	 */
	private static final int smStrProp = 0;
	private static final int smIntProp = 1;
	
	/**
	 * Property keys listed in the expert table; row i of the table, kPropertyTypes[i],
	 * kDisplayProperties[i] and mPropertyValues[i] all refer to the i-th key.
	 */
	private static Vector kProperties;
	private static Vector kDisplayProperties;	
	private static int kPropertyTypes[];
	/**
	 * Text attributes for every expert-table cell: 10-point system font in opaque black (white
	 * level 0, alpha 1).
	 */
	private static final NSDictionary smPropAttrs = new NSDictionary (new Object[] { NSFont.systemFontOfSize (10.0f), NSColor.colorWithCalibratedWhite (0, 1) }, new Object[] { "NSFont", "NSColor" });
	
	public void awakeFromNib ()
	{
		// Created here because _populateExpertProperties clears and fills it, so setDeviceWidget
		// must not run before awakeFromNib.
		mPropertyValues = new Vector ();

		// Observer is registered with a null object, so every posting of this name refreshes the
		// online/offline label of the current device.
		NSNotificationCenter.defaultCenter ().addObserver  	
												(this, 
												new NSSelector ("_MIDIDevicePropertyChanged", new Class[] { NSNotification.class }),
												"MIDIDevicePropertyChanged",
												null);
		// This name is posted by the icon picker and also by _setDevicePropertiesFromList when a
		// database entry carries an image path.
		NSNotificationCenter.defaultCenter ().addObserver  	
												(this, 
												new NSSelector ("_newIconSelected", new Class[] { NSNotification.class }),
												"newIconSelected",
												null);
		
		// Captured while mSheetIsExpanded is still true, so the stored height is the full panel
		// height used later to collapse and expand the window.
		mAdvancedPropertiesTabViewExpandedFrame = uiAdvancedPropertiesTabView.frame ();
		mAdvancedPropertiesPanelHeight = uiAdvancedPropertiesTabView.frame ().size ().height ();
		
		// With the sheet marked expanded this call collapses it, shrinking the window by the panel
		// height; it needs mAdvancedPropertiesPanelHeight set first, or the delta would be zero.
		iaMorePropertiesButtonPressed (this);
		
		// Stored once so later swaps can address the superview even while the tab view is out of
		// the hierarchy.
		mSwappableViewSuperview = uiAdvancedPropertiesTabView.superview ();

		uiExpertPropertyTable.setDataSource (this);
		uiExpertPropertyTable.setDelegate (this);
				
		// Routes mouse clicks that the content view's subviews do not handle to mouseDown here,
		// which hides the icon picker.
		window.contentView ().setNextResponder (this);
		
		// The "##0" format limits the field to whole numbers; the 0..127 range is checked
		// separately in executeChanges.
		NSNumberFormatter sysExFormatter = new NSNumberFormatter ();
		sysExFormatter.setFormat ("##0");
		uiSysExID.setFormatter (sysExFormatter); 
		uiSysExID.setDelegate (this);
		
		uiDeviceMfr.setCompletes (true);
		uiDeviceMfr.setTarget (this);
		uiDeviceMfr.setAction (new NSSelector ("iaDeviceMfrSelected", new Class [] { Object.class }));
		uiDeviceModel.setCompletes (true);
		uiDeviceModel.setTarget (this);
		uiDeviceModel.setAction (new NSSelector ("iaDeviceModelSelected", new Class [] { Object.class }));		
		// Items are added directly with addItemWithObjectValue instead of through a data source.
		uiDeviceMfr.setUsesDataSource (false);
		uiDeviceModel.setUsesDataSource (false);
		
		_populateMfrComboBox ();
		
		// Row height of 12 points fits the 10-point font in smPropAttrs.
		uiExpertPropertyTable.setRowHeight (12);
		
		NSArray tableColumns = uiExpertPropertyTable.tableColumns ();
		for (int i=0; i<tableColumns.count (); i++)
			((NSTableColumn)tableColumns.objectAtIndex (i)).setEditable (false);
	}
	
	static {
		kProperties = new Vector ();
		kProperties.addElement (kMIDIPropertyUniqueID);
		kProperties.addElement (kMIDIPropertyDeviceID);
		kProperties.addElement (kMIDIPropertyMaxSysExSpeed);
		kProperties.addElement (kMIDIPropertyAdvanceScheduleTimeMuSec);
		kProperties.addElement (kMIDIPropertyDriverOwner);
		kProperties.addElement (kMIDIPropertyDriverVersion);
		kProperties.addElement (kMIDIPropertyIsEmbeddedEntity);
		kProperties.addElement (kMIDIDriverPropertyUsesSerial);
		kProperties.addElement (kMIDIPropertyImage);
		kProperties.addElement (kMIDIPropertyTransmitChannels);
		kProperties.addElement (kMIDIPropertyTransmitsClock);
		kProperties.addElement (kMIDIPropertyTransmitsMTC);
		kProperties.addElement (kMIDIPropertyReceiveChannels);
		kProperties.addElement (kMIDIPropertyReceivesClock);
		kProperties.addElement (kMIDIPropertyReceivesMTC);
		kProperties.addElement (kMIDIPropertySupportsGeneralMIDI);
		kProperties.addElement (kMIDIPropertySupportsMMC);
		
		// Must have the same length and order as kProperties, since _populateExpertProperties
		// reads kPropertyTypes[i] for kProperties element i.
		kPropertyTypes = new int[] {
			smIntProp, // kMIDIPropertyUniqueID 				
		    smIntProp, // kMIDIPropertyDeviceID 				
		    smIntProp, // kMIDIPropertyMaxSysExSpeed 			
		    smIntProp, // kMIDIPropertyAdvanceScheduleTimeMuSec	
		    smStrProp, // kMIDIPropertyDriverOwner    			
		    smIntProp, // kMIDIPropertyDriverVersion			
		    smIntProp, // kMIDIPropertyIsEmbeddedEntity			
		    smIntProp, // kMIDIDriverPropertyUsesSerial		    
		    smStrProp, // kMIDIPropertyImage					
		    smIntProp, // kMIDIPropertyTransmitChannels		    
		    smIntProp, // kMIDIPropertyTransmitsClock			
		    smIntProp, // kMIDIPropertyTransmitsMTC			    
		    smIntProp, // kMIDIPropertyReceiveChannels		    
		    smIntProp, // kMIDIPropertyReceivesClock			
		    smIntProp, // kMIDIPropertyReceivesMTC			    
		    smIntProp, // kMIDIPropertySupportsGeneralMIDI		
		    smIntProp  // kMIDIPropertySupportsMMC						
		};
								
		// Built once from the property key strings, so the name column never changes between
		// devices.
		kDisplayProperties = new Vector ();
		for (int i=0; i<kProperties.size (); i++) {
			kDisplayProperties.addElement (new NSAttributedString (((CAFString)kProperties.elementAt (i)).asString (), smPropAttrs));		
		}
	}
	
	// Variable declarations
	
	private String							mIconPath = null;
	/**
	 * Set by setDeviceWidget; the widget supplies mDevice, the name comparison and the displayed
	 * icon.
	 */
	private MIDIDeviceWidget 				mDeviceWidget = null;
	private boolean						mWidgetIsDirty = false;	
	private MIDIDevice						mDevice = null;
	
	/**
	 * Starts true to match the expanded layout loaded from the nib; awakeFromNib immediately flips
	 * it to false.
	 */
	private boolean 						mSheetIsExpanded = true;
	private boolean							mIconViewIsDisplaying = false;
	private NSRect							mAdvancedPropertiesTabViewExpandedFrame;
	private float							mAdvancedPropertiesPanelHeight;
	private NSView 							mSwappableViewSuperview;
	private Vector							mPropertyValues;
		
	/**
	 * Null until a model is chosen for the current device; then holds the database properties that
	 * have no control in the sheet, for executeChanges to write.
	 */
	private Vector							mPropertiesToImplementThatAreNotDisplayed;
	/**
	 * Holds the name last auto-filled from a model choice, so iaDeviceModelSelected can tell an
	 * auto-filled name from one the user typed.
	 */
	private String							mLastModelSelected = "";
	MIDIDeviceDBPropertyList				mProps;
	

	//	This method is called by the UI when the sheet ends.
	public void sheetEnded ()
	{
		// Clearing the path keeps an icon picked in this session from being applied to the next
		// device shown in the sheet.
		mIconPath = null;
		_swapOutIconView (true);
	}
	
	//	This method is called by the UI when the user presses the apply button
	//	Returns true if the changes were successfully implemented
	public boolean executeChanges () throws CAException
	{
		// Step 1: Do some validation
		// make sure the syx ID is not out of bounds
		String sysExStringVal = uiSysExID.stringValue ();
		// Example: "200" parses but is above 127, so valid becomes false; "abc" throws and also
		// makes it false.
		boolean valid = true;
		try {
			int value = Integer.parseInt (uiSysExID.stringValue ());
			if (value < 0 || value > 127) {
				valid = false;
			}
		} catch (NumberFormatException nfe) {
			valid = false;
		}		
		
		// An empty field or the "n/a" text skips the check and leaves the device ID untouched; any
		// other invalid text beeps and returns before anything is written to the device.
		if (!(sysExStringVal.equals (smEmptyString)) && !(sysExStringVal.equals (smNotApplicableString))) {
			if (!valid) {
				NSApplication.beep ();
				return false;
			}
			mDevice.setIntegerProperty (kMIDIPropertyDeviceID, uiSysExID.intValue ());
		}
		
		// Step 2: Do the updating
		
		// Change the icon...
		if (mIconPath != null) {
			try {
				// If the image cannot be built, the widget shows the not-found icon, but the
				// chosen path is still stored in the device's image property.
				mDeviceWidget.setIcon (new NSImage (mIconPath, false));
			} catch (Exception e) { 
				mDeviceWidget.setIcon (MIDIDeviceWidget.smIconNotFoundIcon);
			}
			mDevice.setStringProperty (kMIDIPropertyImage, new CAFString (mIconPath));
		}
		
		// Set the name...
		if (!(uiDeviceName.stringValue ()).equals (mDeviceWidget.getName ())) {
			String newName = uiDeviceName.stringValue ();
			mDevice.setStringProperty (kMIDIPropertyName, new CAFString (newName));
			mDeviceWidget.setName (newName);
		}
		
		// Set the manufacturer...
		mDevice.setStringProperty (kMIDIPropertyManufacturer, new CAFString (uiDeviceMfr.stringValue ()));
		
		// Set the model
		mDevice.setStringProperty (kMIDIPropertyModel, new CAFString (uiDeviceModel.stringValue ()));
		
		// Each checkbox below is stored as 1 when its cell is on and 0 otherwise.
		int intPropVal;
						
		// Make changes to the transmit channel matrix
		mDevice.setIntegerProperty (kMIDIPropertyTransmitChannels, uiTransmitChannelMatrixView.getChannelState ());
		intPropVal = 0;
		// Transmit and receive matrices hold clock at column 0 and MTC at column 1 of row 0; the
		// feature matrix lays its two boxes out in rows instead.
		if (uiTransmitParameterMatrix.cellAtLocation (0, 0).state() == NSCell.OnState)
			intPropVal = 1;
		mDevice.setIntegerProperty (kMIDIPropertyTransmitsClock, intPropVal);
		intPropVal = 0;
		if (uiTransmitParameterMatrix.cellAtLocation (0, 1).state() == NSCell.OnState)
			intPropVal = 1;
		mDevice.setIntegerProperty (kMIDIPropertyTransmitsMTC, intPropVal);
		
		// Make changes to the receive channel matrix
		mDevice.setIntegerProperty (kMIDIPropertyReceiveChannels, uiReceiveChannelMatrixView.getChannelState ());
		intPropVal = 0;
		if (uiReceiveParameterMatrix.cellAtLocation (0, 0).state() == NSCell.OnState)
			intPropVal = 1;
		mDevice.setIntegerProperty (kMIDIPropertyReceivesClock, intPropVal);
		intPropVal = 0;
		if (uiReceiveParameterMatrix.cellAtLocation (0, 1).state() == NSCell.OnState)
			intPropVal = 1;
		mDevice.setIntegerProperty (kMIDIPropertyReceivesMTC, intPropVal);	
				
		// Make changes to the miscellaneous features
		intPropVal = 0;
		if (uiFeatureMatrix.cellAtLocation (0, 0).state() == NSCell.OnState)
			intPropVal = 1;
		mDevice.setIntegerProperty (kMIDIPropertySupportsGeneralMIDI, intPropVal);
		intPropVal = 0;
		if (uiFeatureMatrix.cellAtLocation (1, 0).state() == NSCell.OnState)
			intPropVal = 1;
		mDevice.setIntegerProperty (kMIDIPropertySupportsMMC, intPropVal);	
		
		// Handle everything else that we can find in the MIDI Device Database
		// Note: these properties will not display in the sheet. 
		if (mPropertiesToImplementThatAreNotDisplayed != null)
			_executeChangesInNonVisibleProperties ();
		
		// done!
		return true;
	}
	
	/**
	 * Writes each stored database property to the device, as a string and/or as an integer
	 * depending on its type flags. Errors are swallowed per property, so one failing property does
	 * not stop the ones after it.
	 */
	private void _executeChangesInNonVisibleProperties ()
	{
		for (int i=0; i<mPropertiesToImplementThatAreNotDisplayed.size(); i++) {
			MIDIDeviceDBProperty currentProp = (MIDIDeviceDBProperty) (mPropertiesToImplementThatAreNotDisplayed.elementAt (i));
			try {
				CAFString property = currentProp.getPropertyName ();
				if (currentProp.IsStringProperty ()) {
					try {
						mDevice.setStringProperty (property, currentProp.getStringProperty ());
					} catch (CAException ce) {} 
				}
				if (currentProp.IsNumberProperty ()) {
					try {
						mDevice.setIntegerProperty (property, currentProp.getNumberProperty ());
					} catch (CAException ce) {} 
				}
			} catch (Exception e) {}
		}
	}
		
	//  Loads the given device widget's properties into the sheet.
	public void setDeviceWidget (MIDIDeviceWidget inDeviceWidget) throws CAException
	{
		// Resetting the pending list to null keeps database properties chosen for the previous
		// device from being written to this one.
		mDeviceWidget = inDeviceWidget;
		mDevice = (MIDIDevice) ((mDeviceWidget).getModel ());
		mWidgetIsDirty = false;
		mPropertiesToImplementThatAreNotDisplayed = null;
		_populateDeviceProperties ();
		// Must follow _populateDeviceProperties, because the model list is looked up from the
		// manufacturer text that call puts in the field.
		_populateModelComboBox ();
		// Seeding with the current name makes the first model choice replace that name, as if it
		// had been auto-filled earlier.
		mLastModelSelected = uiDeviceName.stringValue ();
		_populateExpertProperties ();
	}
	
	//  This action method is called by the view to cause the sheet controller to
	//  either show or hide the icon selection view.
	public void iaIconOverlayButtonPressed (Object sender)
	{
		if (mIconViewIsDisplaying == true) {
			_swapOutIconView (true);
		} else {
			// The icon container takes the tab view's frame so it appears in exactly the same
			// place.
			uiIconViewContainingView.setFrame (uiAdvancedPropertiesTabView.frame ());
			mSwappableViewSuperview.replaceSubview (uiAdvancedPropertiesTabView, uiIconViewContainingView);
			mIconViewIsDisplaying = true;
		}
		
		// When the sheet is collapsed the swapped-in view would be hidden, so the disclosure
		// button is clicked to run its action and expand the sheet.
		if (mSheetIsExpanded == false) {
			uiMorePropertiesButton.performClick (this);
		}
	}
	
	//  This action method is called by the view to cause the sheet controller to
	//  expand or collapse the sheet. 
	public void iaMorePropertiesButtonPressed (Object sender)
	{	
		// Example: with a panel height of 200, a 500-high window at y=100 collapses to 300 high at
		// y=300; the origin is at the bottom left, so the top edge stays still. Expanding negates
		// the delta.
		float heightDelta = mAdvancedPropertiesPanelHeight;
		if (mSheetIsExpanded == true) {
			mSheetIsExpanded = false;
		} else {
			heightDelta = -heightDelta;
			mSheetIsExpanded = true;
		}
		
		NSSize newSize = new NSSize (window.frame ().size ().width (), window.frame ().size ().height () - heightDelta);
		NSPoint newPoint = new NSPoint (window.frame ().origin ().x (), window.frame ().origin ().y () + heightDelta);
		
		window.setFrame (new NSRect (newPoint, newSize), true, true);
		
		// Collapsing also hides the icon picker, putting the tab view back so it is in place on
		// the next expand.
		if (mSheetIsExpanded == false)
			_swapOutIconView (true);
	}
	
	//  This action method is called by the view when the user selects an item from the manufacturers
	//  combo box.
	public void iaDeviceMfrSelected (Object sender)
	{
		// Models are reloaded for the new manufacturer, and the model text is cleared because the
		// old model may not belong to it.
		_populateModelComboBox ();
		uiDeviceModel.setStringValue ("");
	}
	
	//  This action method is called by the view when the user selects an item from the models
	//  combo box.
	public void iaDeviceModelSelected (Object sender)
	{
		try {			
			CAFString mfr = new CAFString (uiDeviceMfr.stringValue ());
			CAFString model = new CAFString (uiDeviceModel.stringValue ());
			
			// The name is replaced only if it is empty, the default placeholder, or the name
			// auto-filled by the previous model choice, so a name the user typed survives.
			if (uiDeviceName.stringValue ().equals ("") ||
				uiDeviceName.stringValue ().equals (NSBundle.localizedString ("new external device")) ||
				uiDeviceName.stringValue ().equals (mLastModelSelected))
			{
				uiDeviceName.setStringValue (uiDeviceModel.stringValue ());
			}
						
			// The list is reused but emptied, so properties from an earlier model choice do not
			// pile up.
			if (mPropertiesToImplementThatAreNotDisplayed == null) 
				mPropertiesToImplementThatAreNotDisplayed = new Vector ();
			else
				mPropertiesToImplementThatAreNotDisplayed.removeAllElements ();
				
			// A null result leaves the controls as they are and the pending list empty.
			mProps = MIDIDeviceDB.GetManufModelProperties (mfr , model);
			
			if (mProps != null)
				_setDevicePropertiesFromList (mProps);
			
			// The expert table is re-read from mDevice, so it still shows the device's stored
			// values, not the database defaults just put into the controls.
			_populateExpertProperties ();
			
		} catch (CAException ce) {}
		
		// Updated even when a CAException skipped the steps above.
		mLastModelSelected = uiDeviceModel.stringValue ();
	}

	//  mouseDown is a NSResponder method implemented here so that
	//  a click in the view will cause the icon view to be swapped out
	public void mouseDown (NSEvent inEvent)
	{
		_swapOutIconView (true);
	}
	
	// _swapOutIconView determines whether or not the view needs to be swapped out. 
	private void _swapOutIconView (boolean shouldResizeTabs)
	{
		// Does nothing unless the picker is showing; the tab view takes the container's frame so
		// it returns to the same place.
		if (mIconViewIsDisplaying == true) {
			if (shouldResizeTabs)
				uiAdvancedPropertiesTabView.setFrame (uiIconViewContainingView.frame ());	
			mSwappableViewSuperview.replaceSubview (uiIconViewContainingView, uiAdvancedPropertiesTabView);
			mIconViewIsDisplaying = false;
		}
	}

	private void _newIconSelected (NSNotification inNotification) {
		// The notification object is the image path; only the sheet's preview changes here, and
		// executeChanges later writes it to the device.
		mIconPath = (String)(inNotification.object ());
		File newImage = new File (mIconPath);
		if ((newImage.exists ()) && (mIconPath != null)) {
			uiWidgetIconButton.setImage (new NSImage (mIconPath, false));
		} else {
			uiWidgetIconButton.setImage (MIDIDeviceWidget.smIconNotFoundIcon);
		}
		_swapOutIconView (true);
	}
	
	private void _populateSysEx ()
	{
		int sysEx;
		
		try {
			// If the device has no device ID, an external device gets an empty, editable field and
			// any other device shows "n/a".
			sysEx = mDevice.getProperty (kMIDIPropertyDeviceID);
			uiSysExID.setIntValue (sysEx);
		} catch (CAException ce) {
			if (mDeviceWidget.isExternal ()) {
				uiSysExID.setStringValue ("");
			} else {
				uiSysExID.setStringValue (smNotApplicableString);
			}
		}
	}
	
	private void _MIDIDevicePropertyChanged (NSNotification inNotification) {
		if (mDevice != null) {	
			try {
				// A value of 1 means offline; any other value reads as online, and an unreadable
				// property blanks the label.
				if (mDevice.getProperty (kMIDIPropertyOffline) == 1) {
					uiDeviceState.setStringValue (smOfflineString);
				} else {
					uiDeviceState.setStringValue (smOnlineString);
				}
			} catch (CAException ce) {
				uiDeviceState.setStringValue ("");
			}
		}
	}

	//  Populates the controls in tab views with values inside the corresponding kMIDIProperty.
	private void _populateDeviceProperties ()
	{
		// Only external devices get editable manufacturer, model and SysEx controls.
		boolean fieldsAreEditable = false;
		if (mDeviceWidget.isExternal ())
			fieldsAreEditable = true;

		uiDeviceMfr.setEnabled (fieldsAreEditable);	
		uiDeviceModel.setEnabled (fieldsAreEditable);	
		_setFieldEditable (uiSysExID, fieldsAreEditable);
			
		try {
			if (mDevice.getProperty (kMIDIPropertyOffline) == 1) {
				uiDeviceState.setStringValue (smOfflineString);
			} else {
				uiDeviceState.setStringValue (smOnlineString);
			}
		} catch (CAException ce) {
			uiDeviceState.setStringValue ("");
		}	
		
		try {
			uiDeviceName.setStringValue (mDevice.getStringProperty (kMIDIPropertyName).toString ());
		} catch (CAException ce) {
			uiDeviceName.setStringValue (smEmptyString);
		}
		
		try {	
			uiDeviceMfr.setStringValue (mDevice.getStringProperty (kMIDIPropertyManufacturer).toString ());			
		} catch (CAException ce) {
			uiDeviceMfr.setStringValue (smEmptyString);
		}
		
		try {
			uiDeviceModel.setStringValue (mDevice.getStringProperty (kMIDIPropertyModel).toString ());	
		} catch (CAException ce) {
			uiDeviceModel.setStringValue (smEmptyString);
		}
			
		// The icon comes from the widget, not from the device's image property.
		uiWidgetIconButton.setImage (mDeviceWidget.getIcon ());
		
		try {
			// A channel mask that cannot be read shows as 0, with every channel off.
			uiTransmitChannelMatrixView.setChannelState (mDevice.getProperty (kMIDIPropertyTransmitChannels));
		} catch (CAException ce) {
			uiTransmitChannelMatrixView.setChannelState (0);
		}
				
		_populateCheckboxWithProperty (uiTransmitParameterMatrix.cellAtLocation (0, 0), kMIDIPropertyTransmitsClock);
		_populateCheckboxWithProperty (uiTransmitParameterMatrix.cellAtLocation (0, 1), kMIDIPropertyTransmitsMTC);
		
		try {
			uiReceiveChannelMatrixView.setChannelState (mDevice.getProperty (kMIDIPropertyReceiveChannels));
		} catch (CAException ce) {
			uiReceiveChannelMatrixView.setChannelState (0);
		}

		_populateCheckboxWithProperty (uiReceiveParameterMatrix.cellAtLocation (0, 0), kMIDIPropertyReceivesClock);
		_populateCheckboxWithProperty (uiReceiveParameterMatrix.cellAtLocation (0, 1), kMIDIPropertyReceivesMTC);
		
		_populateCheckboxWithProperty (uiFeatureMatrix.cellAtLocation (0, 0), kMIDIPropertySupportsGeneralMIDI);
		_populateCheckboxWithProperty (uiFeatureMatrix.cellAtLocation (1, 0), kMIDIPropertySupportsMMC);

		_populateSysEx ();
	}
	
	private void _populateExpertProperties ()
	{
		// Rebuilds one attributed value per kProperties entry in the same order, then reloads the
		// table so row i pairs the i-th name with the i-th value.
		mPropertyValues.removeAllElements ();
		String propVal = smNotApplicableString;
		
		for (int i=0; i<kProperties.size(); i++) {
			
			switch (kPropertyTypes[i]) {
				case smStrProp:
					try {
						propVal = mDevice.getStringProperty ((CAFString)(kProperties.elementAt(i))).asString ();
					} catch (CAException ce) {
						propVal = smNotApplicableString;
					}
					break;
				case smIntProp:
					try {
						propVal = String.valueOf (mDevice.getProperty ((CAFString)(kProperties.elementAt(i))));
					} catch (CAException ce) {
						propVal = smNotApplicableString;
					}
					break;				
			}
												
			mPropertyValues.addElement (new NSAttributedString (propVal, smPropAttrs));	
		}
		
		uiExpertPropertyTable.reloadData ();
	}
	
	/**
	 * Matches each database property by comparing name strings. Properties with a control update
	 * that control; an image path is posted as newIconSelected so _newIconSelected updates the
	 * preview; the rest go into mPropertiesToImplementThatAreNotDisplayed, which the caller must
	 * have created. A CAException skips only that property.
	 */
	private void _setDevicePropertiesFromList (MIDIDeviceDBPropertyList inPropList)
	{		
		for (int i=0; i<inPropList.getNumberProperties(); i++) {
			try {
				MIDIDeviceDBProperty currentProperty = inPropList.getNthProperty (i);
				String currentPropertyName = currentProperty.getPropertyName ().asString ();
				
				if (currentPropertyName.equals (kMIDIPropertyTransmitChannels.asString ())) {
					try {
						uiTransmitChannelMatrixView.setChannelState (currentProperty.getNumberProperty ());
					} catch (CAException ce) {
						uiTransmitChannelMatrixView.setChannelState (0);
					}
				} else if (currentPropertyName.equals (kMIDIPropertyTransmitsClock.asString ())) {
					_populateCheckboxWithProperty (uiTransmitParameterMatrix.cellAtLocation (0, 0), currentProperty);
				} else if (currentPropertyName.equals (kMIDIPropertyTransmitsMTC.asString ())) {
					_populateCheckboxWithProperty (uiTransmitParameterMatrix.cellAtLocation (0, 1), currentProperty);
				} else if (currentPropertyName.equals (kMIDIPropertyReceiveChannels.asString ())) {
					try {
						uiReceiveChannelMatrixView.setChannelState (currentProperty.getNumberProperty ());
					} catch (CAException ce) {
						uiReceiveChannelMatrixView.setChannelState (0);
					}
				} else if (currentPropertyName.equals (kMIDIPropertyReceivesClock.asString ())) {
					_populateCheckboxWithProperty (uiReceiveParameterMatrix.cellAtLocation (0, 0), currentProperty);
				} else if (currentPropertyName.equals (kMIDIPropertyReceivesMTC.asString ())) {
					_populateCheckboxWithProperty (uiReceiveParameterMatrix.cellAtLocation (0, 1), currentProperty);
				} else if (currentPropertyName.equals (kMIDIPropertySupportsGeneralMIDI.asString ())) {
					_populateCheckboxWithProperty (uiFeatureMatrix.cellAtLocation (0, 0), currentProperty);
				} else if (currentPropertyName.equals (kMIDIPropertySupportsMMC.asString ())) {
					_populateCheckboxWithProperty (uiFeatureMatrix.cellAtLocation (1, 0), currentProperty);
				} else if (currentPropertyName.equals (kMIDIPropertyImage.asString ())) {
					// Posting the path reuses the icon picker's handling, which also sets
					// mIconPath for executeChanges.
					NSNotificationCenter.defaultCenter ().postNotification (
						"newIconSelected",
						currentProperty.getStringProperty ().asString ()
					);
				} else {
					mPropertiesToImplementThatAreNotDisplayed.addElement (currentProperty);
				}
			} catch (CAException ce) {}
		}
	}
	
	private void _populateMfrComboBox ()
	{
		uiDeviceMfr.removeAllItems ();
		MIDIDeviceDBStringList mfrs;
		
		try {
			mfrs = MIDIDeviceDB.GetManufacturers ();
			for (int i=0; i<mfrs.getNumberStrings (); i++) {
				uiDeviceMfr.addItemWithObjectValue (mfrs.getNthString(i).asString ());
			}
		} catch (CAException ce) {
			// If the database cannot be read, the list holds a single "n/a" item.
			uiDeviceMfr.addItemWithObjectValue (smNotApplicableString);
		}
	}
	
	private void _populateModelComboBox ()
	{
		// The model list depends on whatever text is in the manufacturer field at the moment of
		// the call.
		uiDeviceModel.removeAllItems ();
		
		try {
			CAFString mfr = new CAFString (uiDeviceMfr.stringValue ());
			MIDIDeviceDBStringList models = MIDIDeviceDB.GetModels (mfr);
			for (int i=0; i<models.getNumberStrings (); i++) {
				uiDeviceModel.addItemWithObjectValue (models.getNthString(i).asString ());
			}
		} catch (CAException ce) {
			uiDeviceModel.addItemWithObjectValue (smNotApplicableString);
		}
	}
	
	private static void _setFieldEditable (NSTextField inTextField, boolean inEditable)
	{
		inTextField.setEditable (inEditable);
		// The background is white but is drawn only when the field is editable, so a read-only
		// field blends into the window.
		inTextField.setBackgroundColor (NSColor.colorWithCalibratedWhite (1, 1));	
		inTextField.setDrawsBackground (inEditable);
	}
	
	private void _populateCheckboxWithProperty (NSCell inCell, CAFString propName)
	{
		int state = NSCell.OffState;
		try {
			// Only a value of exactly 1 turns the box on; any other value, or a property that
			// cannot be read, leaves it off.
			int propVal = mDevice.getProperty (propName);
			if (propVal == 1)
				state = NSCell.OnState;
		} catch (CAException ce) {}
	
		inCell.setState (state);
	}
	
	private void _populateCheckboxWithProperty (NSCell inCell, MIDIDeviceDBProperty inProperty)
	{
		// Unlike the device-property version above, any non-zero database value turns the box on.
		int state = NSCell.OffState;
		try {
			if (inProperty.getNumberProperty () != 0)
					state = NSCell.OnState;
		} catch (CAException ce) {}

		inCell.setState (state);
	}
	
	/**
	 * The row count comes from the fixed kDisplayProperties list, one row per property key.
	 */
	public int numberOfRowsInTableView (NSTableView inTableView)	
	{
		if (kDisplayProperties != null){
			return kDisplayProperties.size ();
		}
		return 0;
	}
	
	public Object tableViewObjectValueForLocation (NSTableView inTableView, NSTableColumn inTableColumn, int inRowIndex)
	{
		if (kDisplayProperties != null) {
			// The columns are told apart by their identifiers in the nib: "property name" and
			// "property value".
			if (inTableColumn.identifier ().equals ("property name"))
				return (kDisplayProperties.elementAt (inRowIndex));
			else if (inTableColumn.identifier ().equals ("property value"))
				return (mPropertyValues.elementAt (inRowIndex));
		}
		return smDummyObject;
	}
	
	public boolean tableViewShouldSelectRow (NSTableView inTableView, int inRowIndex)
	{
		// No row can be selected; together with the non-editable columns set in awakeFromNib, this
		// keeps the expert table read-only.
		return false;
	}
	
}
