package Eingabe;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import readin.GCMSparser;

/**
 * File chooser filter that shows folders and the GC/MS files the program reads.
 */
public class GCMSFileFilter extends FileFilter {

	/**
	 * Folders are accepted so the chooser can still open them.
	 */
	public boolean accept(File f) {
		return f.isDirectory() || GCMSparser.isValidGCMSFile(f);
	}

	public String getDescription() {
		return "GC/MS files (netCDF, text export)";
	}
}
