/*
 * Starts the program in one of two modes: with no arguments it opens the main window, and with
 * arguments it runs a headless analysis. In command-line mode, flags and GC/MS file paths are
 * parsed in a single pass, and status lines go into the shared static buffer. That buffer is
 * printed either right before the analysis or by printUsageandExit, which also ends the JVM. A
 * given config file takes priority over everything else. Otherwise, preferences are loaded before
 * they are used to supply the compound list, peak threshold and tailing factor that were not
 * given.
 */
package Eingabe;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import readin.GCMSparser;

@SuppressWarnings("deprecation")
public class MetaQuantStart{
    /**
     * Log of accepted settings and errors, built up across main and dumped to stdout once, either
     * before analysis or together with the usage text.
     */
    private static StringBuffer sb 	= new StringBuffer();
    /**
     * Passed to the main window when it is constructed.
     */
    private static String version 	= "1.3.4";
    
    public static void main(String[] args){
        CompoundList<Compound4> c4 	= null;
        // Integer.MIN_VALUE marks "not given" for pt and tf, so an explicit -pt or -tf of exactly
        // that value is treated as missing and replaced from preferences.
        int pt 				= Integer.MIN_VALUE;
        int tf 				= Integer.MIN_VALUE;
        String method			= "Retention time";
        String format			= "xls";
        String out			= "Analysis";
        short reducer			= Preferences.REDUCE_BY_AREA;
        
        Vector<File> files		= new Vector<File>();
        File configFile 		= null;
        // Float.MIN_VALUE is the smallest positive float, not the most negative, and is only a
        // sentinel compared by equality, so a negative first scan such as -1 still counts as
        // given.
        float fs			= Float.MIN_VALUE;
        float sr			= Float.MIN_VALUE;
        
        //Start MetaQuant without any parameter or command line argument --> normal mode
        if (args.length==0){
            MainFrame mf = new MainFrame(version);
            mf.setSize(new Dimension(900,700));
            mf.setVisible(true);
        }
        //Start MetaQuant with command line argument --> CommandLineMode
        else{
            try{
                // Flags that take a value advance i inside their branch to consume it. A trailing
                // flag with no value throws ArrayIndexOutOfBoundsException, which the outer catch
                // turns into usage output and exit status 1.
                for (int i=0; i<args.length; i++){
            	//Compound file is set
                    if(args[i].equals("-l")){
                        try{
                            File cf 			= new File(args[++i]);
                            try (ObjectInputStream oin 	= new ObjectInputStream(new BufferedInputStream(new FileInputStream(cf)))) {
                                // Raw cast of whatever object the file holds. A missing file, a
                                // stream error or a ClassCastException all land in the catch
                                // below.
                                c4 			= (CompoundList)oin.readObject();
                            }
                            
                            sb.append("Compound file accepted: " + cf.getAbsolutePath() + "\n");
                        }
                        catch (Exception e){
                            sb.append("Compound file not accepted. Wrong filename given or invalid file.\n");
                            // printUsageandExit never returns, so a rejected compound file cannot
                            // fall through with c4 still null.
                            printUsageandExit(1);
                        }
                    }
                    //Set first scan
                    else if (args[i].equals("-fs")){
                        i++;
                        // A non-numeric value throws NumberFormatException, which is handled by
                        // the outer catch with exit status 1.
                        fs = Float.parseFloat(args[i]);
                        sb.append("First scan set to " + fs + "\n");
                    }
                    //Set scan rate
                    else if (args[i].equals("-sr")){
                        i++;
                        sr = Float.parseFloat(args[i]);
                        sb.append("Scan rate set to " + sr + "\n");
                    }
                    //Set peak threshold of analysis process
                    else if(args[i].equals("-pt")){
                        i++;
                        pt = Integer.parseInt(args[i]);
                        sb.append("Peak threshold set to " + pt + "\n");
                    }
                    
                    //Set tailing factor of analysis process
                    else if(args[i].equals("-tf")){
                        i++;
                        tf = Integer.parseInt(args[i]);
                        sb.append("Tailing factor set to " + tf + "\n");
                    }
                    
                    //Use Retention index instead of Retention time
                    else if (args[i].equals("-ri")){
                        i++;
                        // Only "true", in any letter case, switches to retention index. Any other
                        // value is still consumed and leaves the method at retention time.
                        if (args[i].toLowerCase().equals("true")){
                            method = "Retention index";
                        }
                        sb.append("Use Retention indices. \n");
                    }
                    
                    //Peak reducer either by Area or Retention time/index
                    else if (args[i].equals("-red")){
                        i++;
                        // ret, rt and ri are accepted in any case. Any other value, including
                        // "area", keeps the default of selecting by area.
                        if (args[i].toLowerCase().equals("ret") || args[i].toLowerCase().equals("rt") || args[i].toLowerCase().equals("ri")){
                            reducer = Preferences.REDUCE_BY_RT;
                        }
                        sb.append("Peak selection by Retention time/index.\n");
                    }
                    
                    //Specify the output file
                    else if(args[i].equals("-out")){
                        i++;
                        out = args[i];
                        sb.append("Output to: " + out + "\n");
                    }
                    
                    //Specify the format
                    else if(args[i].equals("-f")){
                        i++;
                        // An unrecognised format is consumed silently and format stays at its
                        // previous value, initially xls.
                        if (args[i].toLowerCase().equals("xls") || args[i].toLowerCase().equals("xml") || args[i].toLowerCase().equals("sbml") || args[i].toLowerCase().equals("csv") || args[i].toLowerCase().equals("all")){
                            format = args[i].toLowerCase();
                            sb.append("Output format: " + args[i].toLowerCase() + "\n");
                        }
                    }
                    
                    //Specify the mcfg file
                    else if(args[i].equals("-c")){
                        File cf = new File(args[++i]);
                        // Only existence is checked here. The file's content is not read until
                        // doCFGAnalysis.
                        if(!cf.exists()){
                            sb.append("Invalid MetaQuant config file.\n"); 
                            printUsageandExit(1);
                        }
                        else{
                            configFile = cf;
                        }
                    }
                    
                    //Ask for help
                    else if(args[i].equals("-h")){
                        printUsageandExit(0);
                    }
                    
                    else{
                        // Any argument that is not a known flag is taken as a GC/MS file path. It
                        // must exist and be accepted by GCMSparser, or the program exits with
                        // status 1.
                        File file = new File(args[i]);
                        
                        if (!file.exists()){
                            sb.append("GC/MS file not found: "+file.getAbsolutePath()+"\n");
                            printUsageandExit(1);
                        }
                        else if(!GCMSparser.isValidGCMSFile(file)){
                            sb.append("Not supported GC/MS file: "+file.getAbsolutePath()+"\n");
                            printUsageandExit(1);
                        }
                        else{
                            files.add(file);
                            sb.append("Using GC/MS file: "+file.getAbsolutePath()+"\n");
                        }
                    }
                }

                //MQ config file is set
                if (configFile!=null){
                    System.out.println("MetaQuant config file given: "+configFile);
                    CommandLineAnalyse analyse = new CommandLineAnalyse();
                    analyse.doCFGAnalysis(configFile, out, format);
                    //normal Exit
                    System.exit(0);
                }
                    
                //no files
                if (files.size()==0){
                    sb.append("No GC/MS file or config file given. Exit program.\n");
                    printUsageandExit(1);
                }

                //load preferences
                if (!Preferences.loaddefaults()){
                    sb.append("Preferences not accessible or not created. GC/MS parameters can not be retrieved. Exit Program.\n");
                    printUsageandExit(1);
                }
                
                //Check existence of Compound-file
                if (c4==null){
                    File cf = new File(Preferences.lastCompoundFileUsed);
                    if (!cf.exists()){
                        cf = new File(Preferences.tempfilename);
                    }
                    //neither of these exists --> exit
                    if (!cf.exists()){
                        sb.append("Last used CompoundFile or temp.ser cannot be found. Exit Program.\n");
                        printUsageandExit(1);
                    }
                    //Read in compound file
                    try{
                        try (ObjectInputStream oin 	= new ObjectInputStream(new BufferedInputStream(new FileInputStream(cf)))) {
                            c4 			= (CompoundList)oin.readObject();
                        }
                        sb.append("Compound file accepted: " + cf.getAbsolutePath() + "\n");
                    }
                    catch (Exception e){
                        sb.append("Compound form Preferences or temp.ser not accepted. \n");
                        printUsageandExit(1);
                    }
                 
                }

                //get the peak threshold
                if (pt==Integer.MIN_VALUE){
                    pt = Preferences.pt;
                    sb.append("Peak threshold got from preferences: "+pt+"\n");
                }
                
               //get the tailing factor
               if (tf==Integer.MIN_VALUE){
                    tf = Preferences.tf;
                    sb.append("Tailing factor got from preferences: "+tf+"\n");
                }
                   
                //Check when Ri calculation is demanded standard availability
                if (method.contains("index")){
                    if(Preferences.std==null||Preferences.std.length<2){
                        sb.append("No or too less Ri-Substances found for Ri-based analysis. Exit Program.\n");
                        printUsageandExit(1);
                    }
                }

                //Change the startscan of gcms parameter file
                if (fs!=Float.MIN_VALUE){
                    Preferences.fs = fs;
                }
                
                //Change the scan rate of gcms parameter file
                if (sr!=Float.MIN_VALUE){
                    Preferences.sr = sr;
                }
            }
            
            catch (Exception e){
                e.printStackTrace();
                printUsageandExit(1);
            }

            // Reached only when every check has passed, since each failure path ends in
            // printUsageandExit.
            System.out.println(sb.toString());
            CommandLineAnalyse analyse = new CommandLineAnalyse();
            analyse.doAnalysis(c4, pt, tf, method, reducer, files, out, format);    
            
        }
    }
   
    /**
     * Prints the accumulated log and then the usage text, and terminates the JVM with the given
     * status. Callers rely on it never returning.
     */
    private static void printUsageandExit(int status){
        System.out.println(sb.toString());
        System.out.println("Usage:");
        System.out.println("Required: \n      GC/MS files to analyse OR\n-c  : MetaQuant config file (.mcfg) - further customisation only by -out and -format");
        System.out.println("Optional:");
        System.out.println("-l  : MetaQuant CompoundList (default: last used CompoundList - temp.ser)");
        System.out.println("-fs : first scan (default: set in MetaQuant's preferences)" );
        System.out.println("-sr : scan rate (default: set in MetaQuant's preferences)");
        System.out.println("-pt : Peak threshold (default: set in MetaQuant's preferences)");
        System.out.println("-tf : Tailing factor (default: set in MetaQuant's preferences)");
        System.out.println("-ri : true for using Retention index instead of Retention time (default: false)");
        System.out.println("-red: Peak selection either by area or by Retention time/index[area,ret] (default: area)");
    	System.out.println("-out: Output file (default: Analysis)");
    	System.out.println("-f  : Output format [xls, xml, sbml, csv, all] (default: Excel file (.xls))");
        // Status 0 is used only for -h, and every error path passes 1.
        System.exit(status);
    }
}
