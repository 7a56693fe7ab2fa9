/*
 * Keeps only the integer values themselves in the list model, with no extra data per entry.
 */
package Eingabe;

public class MyList extends AbstractMyList
{
	@Override
	protected void addToModel(int value) {
		model.add(value);
	}
	
	@Override
	protected void removeFromModel(Object o) {
		model.removeElement(o);
	}
}
