package obrera;

import java.util.prefs.Preferences;

/**
 * The node path comes from the class name, so renaming or moving this class loses the saved
 * folders.
 */
public class MyPrefs {
    private Preferences prefs;
	
	
    public MyPrefs()
    {
		// This will define a node in which the preferences can be stored
		prefs = Preferences.userRoot().node(this.getClass().getName());
    }
	
    public void setString(String nom, String value)
    {
    	prefs.put(nom, value);
    }
	
    public String getString(String nom)
    {
    	// Null when the key is absent, which actionMenuCharger tests for.
    	return prefs.get(nom, null);
    }
}
