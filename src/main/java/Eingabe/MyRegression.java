/*
 * Fits a calibration's amounts (x) against its areas (y) with one of four models, inverts the
 * fitted curve to turn an area back into an amount, and draws the measured points and the curve as
 * a chart. The fit coefficients live in results, which only regression() fills, and getxfory,
 * getCorrelation and printgraph all read them, so regression() must run first. The panel
 * constructor takes its data from the panel's selected compound and ion but does not fit.
 * printgraph needs that panel, which only the first constructor sets, while the other constructor
 * fits at once.
 */
package Eingabe;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import regression.Functions;
import regression.NotEnoughValues;
import regression.RegressionMethods;
import regression.ZeroVarianceException;

public class MyRegression {
	/**
	 * Codes for the fit model held in type; any other value makes each switch below do nothing.
	 */
	public static final short LINEAR = 0;
	public static final short POLYNOMIAL = 1;
	public static final short POWER = 2;
	public static final short EXPONENTIAL = 3;
	

	
	private CalibrationPanel cp;
	private double[] x;
	private double[] y;
	/**
	 * Coefficients from the last fit; for POLYNOMIAL, indices 0 to 2 are the constant, x and x^2
	 * terms.
	 */
	private double[] results;
	private int type;
	/**
	 * When set, printgraph also prints the correlation to standard output; it starts false and
	 * nothing in this class changes it.
	 */
	private boolean showR = false;
	
	private ChartPanel chart;
	
	public MyRegression(CalibrationPanel cp){
		this.cp = cp;
		// The ion is read from the panel's combo box and parsed as an int, so its selected item
		// must be a number; no fit is done here.
		Calibration calib = cp.getSelected().getCalibration(Integer.parseInt(cp.comboions.getSelectedItem().toString()));
		x = calib.getAmountArray();
		y = calib.getAreaArray();
		type = cp.getSelected().getRegMethod();
	}
	
	/**
	 * constructor, takes the amounts and areas of the calibration,
	 * also the method must be specified; the regression is done immediately
	 */
	public MyRegression (Calibration calib, int regmethod) throws NotEnoughValues {
		x = calib.getAmountArray();
		y = calib.getAreaArray();
		type = regmethod;
		regression ();
	}
	
	/**
	 * do the regression, and save the results in
	 * a field.
	 */
	public void regression() throws NotEnoughValues {
		// The polynomial case is always of degree 2, which findmax and getxfory rely on; an
		// unknown type leaves results unchanged.
		switch (type) {
		case (LINEAR):
			results = RegressionMethods.linear(x, y);
			break;
		case (POLYNOMIAL):
			results = RegressionMethods.polynomial(x, y, 2);
			break;
		case (POWER):
			results = RegressionMethods.power(x, y);
			break;
		case (EXPONENTIAL):
			results = RegressionMethods.exponential(x, y);
			break;
		default:
			break;
		}
	}
	
	public double findmax(double[] results) {
		// Vertex of a+bx+cx^2; for b=4 and c=-1 this gives -4*0.5/-1 = 2.
		double b=results[1];
		double c=results[2];
		//a+bx+cx^2 max at: -b/2c
		return (-b*0.5/c);
	}

	/**
	 * function to return the least amount, at which the regression line has the value y
	 * @param y the required y value
	 * @return the x value, or 0 if there isn't a positive one
	 */
	public double getxfory(double y) throws Exception{

		// An area of zero maps straight to amount zero without consulting the model.
		if (y==0) {
			return 0;
		}else{
			switch (type) {

			case (LINEAR):
				// Each inverse is accepted only when positive; otherwise the case breaks and the
				// method ends by returning 0.
				double n = Functions.linear_inv (results,y);
				if (n>0) {return n;}
				break;

			case (POLYNOMIAL):
				double a[]=new double[3];
				a[0]=results[0];
				a[1]=results[1];
				a[2]=results[2];

				// (a0,a1,a2) in y=a0+a1*x+a2*x^2
				//solve 0=a2x^2 + a1x + a0 - y
				a[0]-=y;
				// Dividing by a2 puts the equation in the form x^2 + px + q = 0 for the
				// pq-formula; for example results {0,2,1} with y=8 give q=-8 and p=2, roots -4 and
				// 2, and 2 is returned.
				a[0] /= a[2];
				a[1] /= a[2];
				double q=a[0];
				double p=a[1];
				double x1 = -p/2 - Math.sqrt(Math.pow(p/2,2) - q);
				double x2 = -p/2 + Math.sqrt(Math.pow(p/2, 2) - q);
				
				// The smaller root wins only if it is positive, else the larger root is taken if
				// positive; a negative discriminant makes both roots NaN, every comparison fails
				// and 0 is returned.
				if (x1<x2 && x1>0) {
					return x1;
				}else{
					if(x2>0){
						return x2;
					}
				}
				break;

			case (POWER):
				n = Functions.power_inv (results,y);
				if (n>0) {return n;}
				break;
				
			case (EXPONENTIAL):
				n = Functions.exponential_inv (results,y);
				if (n>0) {return n;}
				break;				
			default:
				break;
			
			}
		}		
		return 0;
	}
	/**
	 * computes the correlation coefficient for the
	 * regression
	 * @return the correlation coefficient, or 0 on zero variance
	 */
	public double getCorrelation() {
		// Fitted values at each measured amount, compared with the measured areas; with an unknown
		// type this array stays filled with zeros.
		double[] values = new double[y.length];

		switch (type) {
		case (LINEAR):
			values = Functions.linear(results,x);
			break;
		case (POLYNOMIAL):
			values = Functions.polynomial(results,x);
			break;
		case (POWER):
			values = Functions.power(results,x);
			break;
		case (EXPONENTIAL):
			values = Functions.exponential(results,x);
			break;
		default:
			break;
		}
		try{
			return (RegressionMethods.corrCoeff(y,values));
		}
		catch(ZeroVarianceException e){
			JOptionPane.showMessageDialog(null, "Zero Variance Exception!", "Statistical error", JOptionPane.ERROR_MESSAGE);
			return 0;
		}
	}
	
	public void printgraph(){
		XYSeries series1 = new XYSeries("Calibrations");
		XYSeries series2 = new XYSeries("Regression");
		
		double xmin = Double.MAX_VALUE;
		double xmax = Double.MIN_VALUE;
		
		//add calibrations
		for(int n=0;n<x.length;n++){
			series1.add(x[n], y[n]);
		}
		
		//determine range
		for(int n=0;n<x.length;n++){
			if(x[n]<xmin)
				xmin=x[n];
			if(x[n]>xmax)
				xmax=x[n];
		}
		
		// limit the regression curve to about 1000 graph points
		long inc=1;
		// Step between sampled amounts so the curve has about 1000 points: an xmax of 5000 gives
		// inc 5 and samples 0, 5, …, 5000, which is 1001 points, while at 1000 or less every
		// integer amount is used.
		if(Math.round(xmax)>1000){
			inc = Math.round(xmax)/1000;
		}
		
		switch (type) {
		case (LINEAR):
			// The curve is sampled at whole amounts from 0 up to the rounded largest measured
			// amount, whatever the smallest one is.
			for(long n=0;n<=Math.round(xmax);n+=inc){
				series2.add(n,Functions.linear(results,n));
			}
		break;
		
		case (POLYNOMIAL):
			for(long n=0;n<=Math.round(xmax);n+=inc){
				series2.add(n, Functions.polynomial(results, n));
			}
		break;
		
		case (POWER):
			for(long n=0;n<=Math.round(xmax);n+=inc){
				series2.add(n, Functions.power(results, n));
			}
		break;
		
		case (EXPONENTIAL):
	  	    for(long n=0;n<=Math.round(xmax);n+=inc){
				series2.add(n, Functions.exponential(results, n));
			}
		break;
		default:
		break;
	}

	XYSeriesCollection dataset = new XYSeriesCollection();
	dataset.addSeries(series1);
	dataset.addSeries(series2);
	
	//no legend
	JFreeChart jchart = ChartFactory.createXYLineChart("Regression ("+cp.getSelected().getCompound()+", "+cp.comboions.getSelectedItem().toString()+")", "Amount [nmol]", "Area", dataset, PlotOrientation.VERTICAL, false, true, false);
	
	XYPlot plot = (XYPlot)jchart.getPlot();
	
	// Series 0 (measured calibrations) is drawn as markers only and series 1 (fitted curve) as a
	// line only; these indices match the order in which the series were added to the dataset.
	XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	renderer.setSeriesLinesVisible(0, false);
	renderer.setSeriesShapesVisible(0, true);
	renderer.setSeriesLinesVisible(1, true);
	renderer.setSeriesShapesVisible(1, false);
	
	renderer.setToolTipGenerator(new StandardXYToolTipGenerator());
	renderer.setDefaultEntityRadius(6);
	
	plot.setRenderer(renderer);
	
	//TODO: Die Annotation an eine sinnvolle Stelle platzieren
	XYAnnotation ann = new XYTextAnnotation("r="+getCorrelation(), xmax, plot.getRangeAxis().getRange().getCentralValue()/5);
	if(showR){
	System.out.println(getCorrelation());
	}
	// The r label sits at the largest amount, at one fifth of the range axis's centre value.
	plot.addAnnotation(ann);
	
	chart = new ChartPanel(jchart);
	JPopupMenu pop = chart.getPopupMenu();
	JMenuItem item = (JMenuItem)pop.getComponent(4);	 						// print entry
	// The chart's own print listeners are replaced so that printing goes through printingwithdate
	// instead.
	for(ActionListener l : item.getActionListeners())		
	{
 		item.removeActionListener(l);
 	}
	item.addActionListener(new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e) {
			printingwithdate();
		}
	});
	
	// The panel keeps this chart and shows it at grid column 2, row 3, sized 400x300; validate
	// then lays it out.
	cp.regchart = chart;
	
	cp.regchart.setPreferredSize(new Dimension(400,300));
	cp.add(cp.regchart,new GridBagConstraints(2,3,1,1,0.0,0.0,
			GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3, 3, 0, 0),0,0));
	
	cp.validate();
	}

	/**
	 * The timestamp annotation, placed 30% across the domain axis and at 90% of the range axis's
	 * upper bound, is added only for the print job and removed right after that call, leaving the
	 * on-screen chart as before.
	 */
	private void printingwithdate(){
		XYPlot plot = chart.getChart().getXYPlot();
		Date d=new Date(System.currentTimeMillis());
		XYAnnotation ann2 = new XYTextAnnotation(d.toString(), plot.getDomainAxis().getRange().getLowerBound()+0.3*plot.getDomainAxis().getRange().getLength(), plot.getRangeAxis().getRange().getUpperBound()*0.9);
		plot.addAnnotation(ann2);
		chart.createChartPrintJob();
		plot.removeAnnotation(ann2);
	}
	
}
