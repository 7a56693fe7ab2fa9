package readin;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Interator used to loop over keys in timeandsignal of Ion
 *
 * @param <T>
 */
class TimeIterator<T extends Comparable<? super T>> implements Iterator<T> {
	
	private List<T> time;
	
	private int pointer=-1;

	public TimeIterator(List<T> time)
	{
		this.time = time;
		// Sorts the given list in place; the iterator then walks it in ascending order and returns
		// null when done.
		Collections.sort(time);
	}
	
	public boolean hasNext() {
		if(pointer+1<time.size()){
			return true;
		}else{
			return false;
		}
	}

	public T next() {
		if(hasNext()){
			return time.get(++pointer);
		}else{
			return null;
		}
	}

	public void remove() {
	}

}
