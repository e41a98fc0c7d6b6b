/*
 * Shows a table of per-channel audio controls. Each row has a channel-number label, a volume
 * slider, a decibel field, a scalar field and a mute checkbox, held in four NSMatrix columns where
 * row i-1 stands for channel i. Subclasses supply the template controls and help texts, and the
 * constructor uses the templates' cells as matrix prototypes. configureChannelView adds or drops
 * rows to match a ChannelConfiguration and refreshes the rows that remain, while user edits go to
 * that configuration keyed by each cell's tag. Device property changes arrive through execute and
 * refresh the affected row, with messageSender keeping a slider's own change from being written
 * back to it.
 */
import com.apple.audio.hardware.ADevicePropertyListener;
import com.apple.audio.hardware.AudioDevice;
import com.apple.cocoa.application.NSActionCell;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSSliderCell;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSNumberFormatter;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

/**
 * Subclasses must fill the four template fields in createTemplates and provide play-through
 * updates and the tooltip texts used for each control.
 */
public abstract class ChannelView extends NSView implements ADevicePropertyListener
	{
	/**
	 * The four matrices share row indexing, with row r holding channel r+1 in each, so every add
	 * or remove touches all four together.
	 */
	NSMatrix labelMatrix;
	NSMatrix sliderMatrix;
	/**
	 * Two columns: column 0 edits decibels and column 1 edits the 0–1 scalar volume.
	 */
	NSMatrix fieldMatrix;
	NSMatrix muteMatrix;
	/**
	 * Templates whose cells become matrix prototypes; createTemplates must set them before
	 * createMatrices runs.
	 */
	NSSlider sliderTemplate;
	NSTextField labelTemplate;
	NSTextField fieldTemplate;
	NSButton muteTemplate;
	/**
	 * Set by configureChannelView; several row methods call it without a null check, so rows can
	 * only be built once a configuration is present.
	 */
	ChannelConfiguration chanConfig;
	/**
	 * Row count currently shown, compared with the new configuration's count to decide whether to
	 * grow or shrink.
	 */
	int numChannels;
	
	// This instance variable is used to avoid feedback loops when updating the volume controls
	Object messageSender = null;
	
	//Constructor
	public ChannelView(NSRect aRect)
		{
		super(aRect);
		// Order matters because createMatrices reads the template fields. The call runs the
		// subclass override before the subclass's own field initializers, so that override cannot
		// rely on them.
		createTemplates();
		createMatrices();
		
		// A null name matches every notification posted with this view as its object, and each one
		// is routed to viewChanged to drop any field selection.
		NSNotificationCenter.defaultCenter().addObserver(this, 
			new NSSelector("viewChanged", new Class[] { NSNotification.class }), 
			null, 
			this);
		
		}
		
	/**
	 * Called from execute for input devices when a channel's play-through property changes.
	 */
	abstract void updatePlayThruState(int channel);
	
	// we're going to want to implement these guys differently in each subclass
	abstract String getDecibelHelpText(boolean canTurnDown);
	abstract String getMuteHelpText(boolean canMute);
	abstract String getSliderHelpText(boolean canTurnDown);
	abstract String getScalarHelpText(boolean canTurnDown);

	abstract void createTemplates();
	
	/**
	 * The 0–1 range matches the scalar volume; updateVolumes collapses it to 0–0 for channels
	 * without volume control.
	 */
	NSSlider createSliderTemplate(NSRect frame)
		{
		NSSlider theSlider = new NSSlider(frame);
		theSlider.setEnabled( true);
		theSlider.setMinValue(0);
		theSlider.setMaxValue(1);
		theSlider.setFloatValue( 0 );
		theSlider.cell().setControlSize(NSCell.SmallControlSize);
		return theSlider;
		}
		
	/**
	 * The text starts as 0 and sizeToFit shrinks the frame to it; addLabel later writes the real
	 * channel number.
	 */
	NSTextField createLabelTemplate()
		{
		NSRect itemFrame = new NSRect(0.0f, 0.0f, 15.0f, 14.0f);
		NSTextField theTextField = new NSTextField(itemFrame);
		theTextField.setIntValue( 0 );
		theTextField.setEditable( false );
		theTextField.setBezeled( false );
		theTextField.setDrawsBackground(false );
		theTextField.setFont(NSFont.systemFontOfSize( 10 ) );
		// left aligned
		theTextField.setAlignment( 0 );
		theTextField.sizeToFit();
		return theTextField;
		}
		
	NSTextField createFieldTemplate(NSRect frame)
		{
		NSTextField theTextField = new NSTextField( frame );
		theTextField.setDrawsBackground (false);
		NSNumberFormatter theFormatter = new NSNumberFormatter();
		// The pattern sections are positive;zero;negative, so values show two decimals and zero
		// shows as a plain 0.
		theFormatter.setFormat("0.00;0;-0.00");
		theFormatter.setLocalizesFormat(true);
		theTextField.cell().setFormatter(theFormatter);
		theTextField.cell().setWraps(false);
		theTextField.cell().setControlSize(NSCell.SmallControlSize);
		theTextField.setFont(NSFont.systemFontOfSize( 10 ) );
		// left aligned
		theTextField.setAlignment(0);
		theTextField.setEnabled(true);
		theTextField.setFloatValue(-8.5f);
		return theTextField;
		}
		
	NSButton createMuteTemplate(NSRect frame)
		{
		NSButton theButton = new NSButton(frame );
		theButton.cell().setControlSize( NSCell.SmallControlSize );
		theButton.setButtonType(NSButtonCell.SwitchButton);
		theButton.setState(NSCell.OffState);
		theButton.setEnabled(true);
		theButton.setTitle("");
		return theButton;
		}
		
	/**
	 * Flipped coordinates put the origin at the top-left, so channel 1's row sits at the top of
	 * the view.
	 */
	public boolean isFlipped() {  return true; }
	
	/**
	 * Each matrix starts with no rows and gets its template cell as prototype, so every addRow
	 * copies the template's size, font and style.
	 */
	void createMatrices()
		{
		NSRect itemFrame = new NSRect(0.0f, 0.0f, 15.0f, 14.0f);
		labelMatrix = new NSMatrix(itemFrame);
		labelMatrix.setPrototype(labelTemplate.cell());
		labelMatrix.setIntercellSpacing( new NSSize( 6, 5 ) );
		addSubview(labelMatrix);
	
		NSRect sliderFrame = new NSRect(0.0f, 0.0f, sliderTemplate.bounds().width(), 15.0f);
		sliderMatrix = new NSMatrix(sliderFrame);
		sliderMatrix.setPrototype(sliderTemplate.cell());
		sliderMatrix.setIntercellSpacing( new NSSize( 8, 5 ) );
		addSubview(sliderMatrix);
		
		NSRect fieldFrame = new NSRect(0.0f, 0.0f, 100.0f, 19.0f);
		
		// Built with 0 rows and 2 columns, so every added row gets both a decibel cell and a
		// scalar cell.
		fieldMatrix = new NSMatrix(fieldFrame, NSMatrix.TrackModeMatrix, fieldTemplate.cell(), 0, 2);
		fieldMatrix.setIntercellSpacing(new NSSize( 2, 1 ) );
		fieldMatrix.setMode(NSMatrix.TrackModeMatrix);
		addSubview(fieldMatrix);
			
		NSRect buttonFrame = new NSRect(0.0f, 0.0f, 19.0f, 24.0f);
		muteMatrix = new NSMatrix(buttonFrame);
		muteMatrix.setPrototype(muteTemplate.cell());
		muteMatrix.setMode(NSMatrix.TrackModeMatrix);
		muteMatrix.setIntercellSpacing(new NSSize( 4, 5 ) );
		addSubview(muteMatrix);
		}
		
	public void configureChannelView( ChannelConfiguration config )
		{
		int newChanCount = 0;
		// newChanCount is read from config only when a configuration was already set; otherwise
		// both counts stay 0 and no rows change.
		if(chanConfig == null ) 
			{
			numChannels = 0;
			} else {
			newChanCount = config.getNumChannels();
			}
		chanConfig = config;
		
		// Any selected field is disabled and deselected first, so no field stays selected while
		// rows are rebuilt.
		NSCell cell = fieldMatrix.selectedCell();
		if( cell != null )
			{
			cell.setEnabled(false);
			fieldMatrix.deselectAllCells();
			}

		// Add or remove rows so the matrices match the channel count
		int newRows = 0;
		// Example: with 2 rows shown and 5 wanted, 3 rows are added; with 5 shown and 2 wanted, 3
		// rows are removed.
		if( newChanCount > numChannels )
			{
			newRows = newChanCount - numChannels;

			// Add Rows
			growRows(newRows);
			}
		else if( numChannels > 0 && numChannels > newChanCount )
			{
			// Remove the rows
			newRows = numChannels - newChanCount;
			shrinkRows(newRows);
			}
					
		//Update everyone: the rows that were there before and are still there
		updateRows(Math.min(numChannels, newChanCount));
		// Updated last because growRows and shrinkRows compute heights and indices from the old
		// count.
		numChannels = newChanCount;
		}
		
	void growRows(int rowsToAdd)
		{
		// Each row takes 20 points of height.
		NSSize newSize = new NSSize(this.frame().size().width(), (numChannels + rowsToAdd) * 20); 
		this.setFrameSize(newSize);
		this.setNeedsDisplay(true);
		for(int i = 1; i <= rowsToAdd; i++ )
			{
			// chanConfig already holds the new configuration, so indices run from the old count
			// plus 1 up to the new count; growing from 2 to 5 gives 3, 4 and 5.
			int index = 1 + (  chanConfig.getNumChannels() - rowsToAdd + i - 1 );
			addLabel(index);
			addSlider(index);
			addFields(index);
			addMute(index);
			updateVolumes( index );
			// Sets slider cells to 160 wide regardless of the template width used for the matrix
			// frame.
			sliderMatrix.setCellSize( new NSSize( 160.0f, 15.0f ) );
			}

		// Resizes each matrix to fit its new rows and marks it for redraw.
		adjustMatrices();
		}
	void shrinkRows(int rowsToRemove)
		{
		// Height never drops below 40 points, two rows' worth, so shrinking to 1 or 0 channels
		// still keeps a 40-point view.
		float newHeight = (numChannels - rowsToRemove) * 20;
		NSSize newSize = new NSSize(this.frame().size().width(), newHeight < 40 ? 40 : newHeight);
		this.setFrameSize(newSize);
		this.setNeedsDisplay(true);
		for(int i = 1; i <= rowsToRemove; i++ )
			{
			// Removes from the bottom: with 5 rows and 2 to remove, zero-based rows 4 and then 3
			// go, so no removal shifts the next target.
			int index = 1 + ( numChannels - i );
			labelMatrix.removeRow(index - 1);
			sliderMatrix.removeRow(index - 1);
			fieldMatrix.removeRow(index - 1);
			muteMatrix.removeRow(index - 1);
			}
		}
		
	void updateRows(int rowsToUpdate)
		{
		for( int i = 1; i <= rowsToUpdate; i++ )
			{
			updateRow(i);
			}
		}
		
	/**
	 * Refreshes a surviving row from the new configuration and registers its listeners with that
	 * configuration.
	 */
	void updateRow(int rowToUpdate)
		{
		updateVolumes(rowToUpdate);
		updateMuteState(rowToUpdate);
		
		chanConfig.addDecibelVolumeListener(rowToUpdate);
		chanConfig.addScalarVolumeListener(rowToUpdate);
		chanConfig.addMuteListener(rowToUpdate);
		}
		
	void adjustMatrices()
		{
		labelMatrix.sizeToCells();
		sliderMatrix.sizeToCells();
		labelMatrix.setNeedsDisplay(true);
		sliderMatrix.setNeedsDisplay(true);
		fieldMatrix.sizeToCells();
		fieldMatrix.setNeedsDisplay(true);
		muteMatrix.sizeToCells();
		muteMatrix.setNeedsDisplay(true);

		}
		
	void addLabel( int index )
		{
		labelMatrix.addRow();
		// Row index-1 is the row just added only because growRows appends channels in ascending
		// order.
		NSCell cell = labelMatrix.cellAtLocation(index - 1, 0);
		cell.setIntValue(index);
		}
		
	void addSlider( int index )
		{
		sliderMatrix.addRow();
		NSSliderCell cell = (NSSliderCell)sliderMatrix.cellAtLocation(index - 1, 0);
		// The tag records the channel number, which sliderValueDidChange passes to the
		// configuration.
		cell.setTag(index);
		cell.setAction(new NSSelector("sliderValueDidChange", new Class[] { Object.class }));
		cell.setTarget(this);
		// Remember we'll need to set the cell width back to proper size.
		}
		
	void addFields( int index )
		{
		fieldMatrix.addRow();
		NSTextFieldCell cell = (NSTextFieldCell)fieldMatrix.cellAtLocation(index - 1, 0);
		
		// The decibel column gets its own one-decimal formatter in place of the template's
		// two-decimal one.
		NSNumberFormatter theFormatter = new NSNumberFormatter();
		theFormatter.setFormat("0.0;0;-0.0");
		theFormatter.setLocalizesFormat(true);
		cell.setFormatter(theFormatter);
		cell.setTag( index );
		cell.setAction(new NSSelector("decibelTextDidChange", new Class[] { Object.class }));
		cell.setTarget(this);
		// Sending the action when editing ends commits the value when focus leaves the field, not
		// only on Return.
		cell.setSendsActionOnEndEditing( true );

		cell = (NSTextFieldCell)fieldMatrix.cellAtLocation(index - 1, 1);
		cell.setTag( index );
		cell.setAction(new NSSelector("scalarTextDidChange", new Class[] { Object.class }));
		cell.setTarget(this);
		cell.setSendsActionOnEndEditing( true );
		
		chanConfig.addDecibelVolumeListener(index);
		chanConfig.addScalarVolumeListener(index);
		}
		
	void addMute( int index )
		{
		muteMatrix.addRow();
		NSButtonCell cell = (NSButtonCell)muteMatrix.cellAtLocation(index - 1, 0);
		cell.setTag( index );
		cell.setAction(new NSSelector("muteToggled", new Class[] { Object.class }));
		cell.setTarget(this);
		updateMuteState( index );
		chanConfig.addMuteListener(index);
		}
		
	void updateVolumes( int rowToUpdate )
	{
		NSSliderCell sliderCell = (NSSliderCell)sliderMatrix.cellAtLocation(rowToUpdate-1, 0);
		NSTextFieldCell textCell = (NSTextFieldCell)fieldMatrix.cellAtLocation(rowToUpdate-1, 0);
		float dbValue = 0.0f;
		boolean hasVolume = false;
		// Decibels are read only when the channel supports decibel volume; otherwise the row shows
		// 0 dB with its controls disabled.
		if(chanConfig != null && chanConfig.isDecibelVolumeSupported(rowToUpdate) )
			{
			hasVolume = true;
			dbValue = chanConfig.getDecibelsVolume(rowToUpdate);
			}
			
		// If the caller was the slider, then don't update it back as endless loop occurs
		// NOTE - there's a possible bug here - we're assuming that the sender of the message is changing only one slider (the one it comes from)
		if( messageSender instanceof NSSliderCell && ((NSCell)messageSender).tag() == rowToUpdate )
			{
			// Cleared on a match, so the next update of this row reaches the slider again.
			messageSender = null;
			}
		else
			{
			sliderCell.setEnabled(hasVolume);
	
			sliderCell.setFloatValue(chanConfig.getScalarVolume(rowToUpdate));
	
			// A 0–0 range pins the disabled slider at zero for channels with no volume control.
			if(!hasVolume)
				{
				sliderCell.setMinValue( 0.0 );
				sliderCell.setMaxValue( 0.0 );
				sliderCell.setFloatValue(0.0f);
				} 
			else 
				{
				sliderCell.setMinValue( 0.0 );
				sliderCell.setMaxValue( 1.0 );
				sliderCell.setFloatValue(chanConfig.getScalarVolume(rowToUpdate));
				}
			sliderMatrix.setToolTip( getSliderHelpText(hasVolume) + " " + rowToUpdate, sliderCell );
			}
			
		textCell.setFloatValue(dbValue);
		textCell.setEnabled(hasVolume);
		if( hasVolume ) 
			{
			textCell.setTextColor(NSColor.blackColor());
			} else {
			textCell.setTextColor(NSColor.disabledControlTextColor());
			}
		fieldMatrix.setToolTip( getDecibelHelpText(hasVolume) + " " + rowToUpdate, textCell );
		
		//And the scalar box
		textCell = (NSTextFieldCell)fieldMatrix.cellAtLocation(rowToUpdate-1, 1);
		// Derived from dbValue rather than read directly, so both fields agree; with no volume it
		// shows the conversion of 0 dB.
		textCell.setFloatValue(chanConfig.convertDecibelsToScalar(rowToUpdate, dbValue));
		textCell.setEnabled( hasVolume );
		if( hasVolume ) 
			{
			textCell.setTextColor(NSColor.blackColor());
			} else {
			textCell.setTextColor(NSColor.disabledControlTextColor());
			}
		fieldMatrix.setToolTip( getScalarHelpText(hasVolume) + " " + rowToUpdate, textCell );
	}
		
	void updateMuteState( int rowToUpdate )
		{
		NSButtonCell buttonCell = (NSButtonCell)muteMatrix.cellAtLocation(rowToUpdate-1, 0);
		// An unsupported mute always shows Off and disabled, whatever the configuration reports.
		boolean enabled = chanConfig != null && chanConfig.isMuteSupported(rowToUpdate);
		if(  enabled && chanConfig.getMuteState(rowToUpdate) )
			{
			buttonCell.setState(NSCell.OnState);
			} 
		else 
			{
			buttonCell.setState(NSCell.OffState);
			}
		buttonCell.setEnabled( enabled);
		muteMatrix.setToolTip( getMuteHelpText(enabled) + " " + rowToUpdate, buttonCell );
		}
		
	public void sliderValueDidChange( Object sender )
		{
		// The selected cell's tag gives the channel, and the cell is stored as messageSender so
		// the volume update for that row leaves the slider alone.
		NSSliderCell cell = (NSSliderCell)sliderMatrix.selectedCell();
		messageSender = cell;
		chanConfig.setChannelVolumeScalar(cell.tag(), cell.floatValue());
		}
		
	public void muteToggled( Object sender)
		{
		NSButtonCell cell = (NSButtonCell)muteMatrix.selectedCell();
		if(cell.state() == NSCell.OnState )
			{
			chanConfig.setChannelMute(cell.tag(), true);
			} else {
			chanConfig.setChannelMute(cell.tag(), false);
			}
		}
		
	public void decibelTextDidChange( Object sender )
		{
		NSTextFieldCell cell = (NSTextFieldCell)fieldMatrix.selectedCell();
		// Cleared so a later volume update for this row also refreshes the slider.
		messageSender = null;
		int index = cell.tag();
		float prevValue = chanConfig.getDecibelsVolume(index);
		float currValue = cell.floatValue();
		
		// Changes under 0.1 dB revert to the stored value, and otherwise input is clamped to the
		// channel's limits. Example: stored -10.0 and typed -10.05 restores -10.0; typed 20 with a
		// 0 dB maximum sets 0.
		if( Math.abs(currValue - prevValue) < .1 )
			{
			currValue = prevValue;
			}
		else if( currValue > chanConfig.getChannelMaxDecibels(index) )
			{
			currValue = (float)chanConfig.getChannelMaxDecibels(index);
			}
		else if( currValue < chanConfig.getChannelMinDecibels(index) )
			{
			currValue = (float)chanConfig.getChannelMinDecibels(index);
			}
		// An unchanged value is only written back into the cell to show the stored figure; only a
		// real change goes to the configuration.
		if( currValue == prevValue )
			{
			cell.setFloatValue(currValue);
			} else {
			chanConfig.setChannelVolumeDecibels(index, currValue);
			}
		}
		
	public void scalarTextDidChange( Object sender )
		{
		NSTextFieldCell cell = (NSTextFieldCell)fieldMatrix.selectedCell();
		int index = cell.tag();
		float prevValue = chanConfig.getScalarVolume(index);
		float currValue = cell.floatValue();
		messageSender = null;
		// Same scheme on the 0–1 scale with a 0.01 threshold: stored 0.50 and typed 0.505 restores
		// 0.50, while typed 1.7 becomes 1. A changed value is sent as decibels.
		if( Math.abs(currValue - prevValue) < .01 )
			{
			currValue = prevValue;
			}
		else if( currValue < 0 )
			{
			currValue = 0;
			}
		else if( currValue > 1 )
			{
			currValue = 1;
			}
		float decibelValue = chanConfig.convertScalarToDecibels(index, currValue);
		if( currValue == prevValue )
			{
			cell.setFloatValue(currValue);
			} else {
			chanConfig.setChannelVolumeDecibels(index, decibelValue);
			}
		}
		
	public void viewChanged( NSNotification aNotification )
		{
		// Drops any field selection and redraws whenever a notification from this view arrives.
		NSCell cell = fieldMatrix.selectedCell();
		if( cell != null )
			{
			fieldMatrix.deselectAllCells();
			fieldMatrix.setNeedsDisplay();
			}
		}
		
	/**
	 * Routes a device property change for one channel to the matching row refresh, returning 0 in
	 * every case.
	 */
	public int execute(AudioDevice device, int inChannel, boolean isInput, int inPropertyID) {
	  // Channel 0 is ignored because rows map only to channels 1 and up.
	  if( inChannel == 0 )
		{
		return 0;
		}
		
      switch( inPropertyID )
        {
          case 1836414053: // 'mute'
		  	updateMuteState(inChannel);
			break;
          case 1953002101: // 'thru'
          	// Play-through is refreshed only for input-side changes.
          	if( isInput )
          		{
     			updatePlayThruState(inChannel);
          		}
            break;
		  case 1987013732: // 'vold'
	 	  	updateVolumes(inChannel);
            break;
          default:
                break;
        }
	  return 0;
	}

	}
