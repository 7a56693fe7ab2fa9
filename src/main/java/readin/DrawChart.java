/*
 * Builds JFreeChart line charts of ion signal against scan number, with vertical lines at each
 * peak's start and stop. createDataset turns each Ion into one series by walking its scan times in
 * ascending order. createChart titles the plot, adds the peak markers and sets integer axis ticks.
 * The constructor shows the chart in its own frame, while createPanel returns it as a panel and
 * names the ion in the title when only one ion is given.
 */
package readin;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;

public class DrawChart extends ApplicationFrame { 
	private static ChartPanel cp=null;
    public DrawChart(final String title, ArrayList<Ion> ions, ArrayList<Peak> peaks) {
        
    	// An empty title suffix is passed, so the chart title is always "Peak Analysis" whatever
    	// the frame title is.
    	super(title);
        final XYDataset dataset = createDataset(ions);
        final JFreeChart chart = createChart(dataset, peaks, "");
        final ChartPanel chartPanel = new ChartPanel(chart);
        
        chartPanel.setPreferredSize(new java.awt.Dimension(400, 300));
        setContentPane(chartPanel);

    }

    /**
     * Creates a dataset with one series per ion.
     *
     * @return The dataset.
     */
    private static XYDataset createDataset(ArrayList<Ion> ions) {
        
    	final XYSeriesCollection dataset = new XYSeriesCollection();
        
        // Each series is keyed by the ion's name, and the iterator yields its times sorted, so
        // points are added in scan order.
        for(int n=0;n<ions.size();n++){
        	Ion ion = ions.get(n);
        	final XYSeries series = new XYSeries(ion.toString());
        	Iterator<Integer> it = ion.timeIterator();
    		while(it.hasNext()){
    			int nexttime = it.next();
    			// The times come from the ion's own table, so every lookup finds a stored signal
    			// to unbox.
    			int nextsignal = ion.getSignalAt(nexttime);
    			series.add(nexttime,nextsignal);
    		}
    		dataset.addSeries(series);
        }
        return dataset;

    }
    
    /**
     * Creates a chart.
     * 
     * @param dataset  the data for the chart.
     * 
     * @return The chart.
     */
    private static JFreeChart createChart(final XYDataset dataset, ArrayList<Peak> peaks, String ext) {
        
        // create the chart...
        final JFreeChart chart = ChartFactory.createXYLineChart(
        		new StringBuilder("Peak Analysis").append(ext).toString(),      // chart title
            "Time (as scan)",                      // x axis label
            "Signal",                      // y axis label
            dataset,                  // data
            PlotOrientation.VERTICAL,
            false,                     // include legend
            true,                     // tooltips
            false                     // urls
        );

        final XYPlot plot = (XYPlot)chart.getPlot();
        // Each peak adds two domain markers: cyan at its start scan and blue at its stop scan. An
        // empty list leaves the plot unmarked.
        for(Peak p:peaks){
        	final ValueMarker vm1 = new ValueMarker(p.start);
        	vm1.setPaint(Color.CYAN);
        	plot.addDomainMarker(vm1);
        	final ValueMarker vm2 = new ValueMarker(p.stop);
        	vm2.setPaint(Color.BLUE);
        	plot.addDomainMarker(vm2);
        }
        // The cast holds because createXYLineChart installs an XYLineAndShapeRenderer. Filled
        // shapes mark each individual scan point on the line.
        final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
        renderer.setShapesVisible(true);
        renderer.setShapesFilled(true);

        final NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
        // Scans and signals are whole numbers, so both axes are limited to integer tick units.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        final NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        
        return chart;
        
    }

    public static JPanel createPanel(ArrayList<Ion> ions, ArrayList<Peak> peaks){
    	String ext = "";
    	// The suffix is added only for exactly one ion. For example, ion 73 gives the title "Peak
    	// Analysis (Ion 73)".
    	if(ions.size() == 1){
        	ext = new StringBuilder(ext).append(" (Ion ").append(ions.get(0).getName()).append(")").toString();
        }
    	JFreeChart chart = createChart(createDataset(ions), peaks, ext);
    	
    	// Unlike the constructor, no preferred size is set here, so the caller's layout decides
    	// the size.
    	return new ChartPanel(chart);
    	
    }
}
