/*
 * Copies every Compound field into a new Compound4, sharing the ion lists and the exclusion map.
 * It then sets linear regression and a zero exclude percentage.
 */
package Eingabe;

public class Compoundconverter {
	
	public static Compound4 convert(Compound c) {
		Compound4 c2 = new Compound4();
		c2.setComment(c.getComment());
		c2.setCompound(c.getCompound());
		c2.setConfirm(c.getConfirm());
		c2.setExclusive(c.getExclusive());
		c2.setQuant(c.getQuant());
		c2.setRetindex(c.getRetindex());
		c2.setRettime(c.getRettime());
		c2.setWindowl(c.getWindowl());
		c2.setWindowr(c.getWindowr());
		c2.setRegMethod(MyRegression.LINEAR);
		c2.setExcludepercent((short)0);
		return c2;
	}

}
