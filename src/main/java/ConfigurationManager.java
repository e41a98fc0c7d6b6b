import com.apple.audio.CAException;
import com.apple.audio.jdirect.MIDIConfig;
import com.apple.audio.midi.MIDIConstants;
import com.apple.audio.midi.MIDISetup;
import com.apple.audio.util.CAFString;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotificationCenter;

import java.io.File;
import java.util.Vector;

 /*
 * A little facade class for managing the MIDI Configurations.
 */
public class ConfigurationManager 
{
	/**
	 * Localized, so the default configuration's name depends on the user's language.
	 */
	private final static String kDefaultConfigName = NSBundle.localizedString("Default");

	private final static String kMIDIConfigDir = System.getProperty("user.home") + "/Library/Audio/MIDI Configurations/";
	private final static String kMIDIConfigExt = ".mcfg";

	static
	{
	    //  check for the default config
	    CAFString defaultConfigName = new CAFString(kDefaultConfigName);
	    // Creates or initializes the default configuration once, when the class is loaded, if it
	    // is missing. Failures are only printed.
	    if (!MIDIConfig.Exists(defaultConfigName)) 
	    {
	        try 
	        {
	            MIDIConfig.CheckVirginState(defaultConfigName);
	        } 
	        catch (CAException e) 
	        {
	            e.printStackTrace();
	        }
	    }
	}
	
	//---------------------------------------------------------------------
	//    GetConfigFiles
	//---------------------------------------------------------------------
	
	public final static Vector getConfigList()
	{
		Vector retVector = new Vector();
		try
		{
			File configDir = new File(kMIDIConfigDir);
			String[] files = configDir.list();
			
			for (int i = 0; i < files.length; i++)
			{
				String name = files[i];
				if (name.length() >= kMIDIConfigExt.length()
					&& name.substring(name.length() - kMIDIConfigExt.length()).equalsIgnoreCase(kMIDIConfigExt))
				{					
					// strip away the file extension and add to the vector
					String strippedName = name.substring(0, name.length() - kMIDIConfigExt.length());
					retVector.addElement(strippedName);
				}
			}		
			return retVector;
		}
		catch (Exception e)
		{
			return retVector;
		}		
	}
        

	//---------------------------------------------------------------------
	//    MakeAndAddNewConfiguration
	//---------------------------------------------------------------------
	
	/**
	* Creates the new configuration, asking before overwriting an existing one,
	* then posts the rescan notification.
	* @param    inConfigName - The name for the new config
	*/
	    
	public static void makeAndAddNewConfiguration( String inConfigName ) throws CAException
	{
		CAFString cName = new CAFString(inConfigName);
                
		//check for dup
		if( MIDIConfig.Exists( cName ) )
		{
			// The default button is "Cancel", so DefaultReturn means the user kept the existing
			// configuration.
			int result = NSAlertPanel.runAlert(
				NSBundle.localizedString("Duplicate Name"),
				NSBundle.localizedString("A configuration with that filename already exists.  Overwrite the original?"),
				NSBundle.localizedString("Cancel"),
				NSBundle.localizedString("OK"),
				 null);
		
			// cancelled
			if( result == NSAlertPanel.DefaultReturn)
			{
				return;
			}
			else
			{
				// The old configuration is removed before NewConfig creates one under the same
				// name.
				MIDIConfig.Delete(cName);
			}
		}
	        MIDIConfig.NewConfig(cName);
	        
                // post the rescan notification
                NSNotificationCenter.defaultCenter().postNotification("RescanMIDISystem", null);
	}
	

	//---------------------------------------------------------------------
	//    getCurrentConfigName
	//---------------------------------------------------------------------
	
	/**
	* This method returns the name of the current MIDI setup.
	*
	* @returns the name of the current config, or null if it can't be read
	*		
	*/
	
	public static final String getCurrentConfigName()
	{
		try
		{
			CAFString configName = MIDISetup.getCurrent().getStringProperty(MIDIConstants.kMIDIPropertyName);
			return configName.asString();
		}
		catch(CAException e)
		{
			return null;
		}
	}
	
	//---------------------------------------------------------------------
	//    InstallConfig
	//---------------------------------------------------------------------
	
	public static void install(String inName) throws CAException
	{
		MIDIConfig.Install(new CAFString(inName));
	}
	
	//---------------------------------------------------------------------
	//    DuplicateConfig
	//---------------------------------------------------------------------
	/**
	* This method duplicates the config with the name "inName"
	* The new name contains a suffix "-n" (where n is the next integer)
	* and is used to create a name that does not yet exist
	*
	* Throws CAException if the duplication fails.
	*
	* @param	inName		The name to duplicate.
	*/
	
	public static void duplicate(String inName) throws CAException
	{
		// A trailing "-n" is stripped and counting continues from n. For example, "Live-2" tries
		// "Live-3" first. A non-numeric suffix such as "My-Setup" keeps the whole name, giving
		// "My-Setup-1".
		String baseName = inName;
		int index = 0;
		if( inName.lastIndexOf("-") >= 0 )
			{
			baseName = inName.substring(0, inName.lastIndexOf("-") );
			
			try
				{
				index=Integer.valueOf(inName.substring(inName.lastIndexOf("-") + 1)).intValue();
				}
			catch( Exception e )
				{
				baseName = inName;
				}
			}
			
		// try increasing suffixes until a name is found that doesn't exist yet
		CAFString potentialName;
				do
				{
				index ++;
				potentialName = new CAFString( baseName + "-" + String.valueOf(index) );
				}
				while(MIDIConfig.Exists(potentialName));
				// The source is always the original inName, not baseName.
				MIDIConfig.Duplicate(new CAFString( inName ), potentialName);
	}

	//---------------------------------------------------------------------
	//    RenameConfig
	//---------------------------------------------------------------------
	        
	
	public static void rename(String currentName, String newName) throws CAException
	{
		MIDIConfig.Rename( new CAFString( currentName ), new CAFString( newName ) );
	}
	
	//---------------------------------------------------------------------
	//    DeleteConfig
	//---------------------------------------------------------------------
	        
	
	public static void delete(String inName) throws CAException
	{
		MIDIConfig.Delete(new CAFString(inName));
	}	
}
