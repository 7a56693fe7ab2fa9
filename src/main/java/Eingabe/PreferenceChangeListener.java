/*
 * Callback that listeners implement to be told that preferences have changed.
 */
package Eingabe;

public interface PreferenceChangeListener 
{
	void preferencesChanged();
}
