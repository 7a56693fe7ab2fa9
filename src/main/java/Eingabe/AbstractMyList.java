/*
 * A Swing panel that pairs a text field for typing integers with a single-selection list backed by
 * a SortedListModel. Enter in the field, or a middle click on it, parses the text and passes the
 * number to the subclass's addToModel. Delete on the list asks for confirmation and then passes
 * the selected value to removeFromModel. D on the list clears the selection. The constructor calls
 * graphInit once to lay out the parts and attach the listeners, and the remaining methods forward
 * to the model or the list.
 */
package Eingabe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public abstract class AbstractMyList extends JPanel 
{
	public JScrollPane scroller = new JScrollPane();
	public JTextField tf_input = new JTextField();
	public SortedListModel model= new SortedListModel();

	/**
	 * The list is built on the shared model field, so anything added through model, including
	 * add(Object) below, shows up in the list.
	 */
	public JList graphlist = new JList(model);


	/**
	 * The tooltip goes to the input field instead of the panel, so hovering over the field shows
	 * it.
	 */
	@Override
	public void setToolTipText(String s)
	{
		tf_input.setToolTipText(s);
	}
	
	public void graphInit() 
	{

		this.setLayout(new BorderLayout());
		add(tf_input, BorderLayout.NORTH);

		// Add the list to a scroller
		scroller.setViewportView(graphlist);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Horizontal scrolling is turned off, so every cell is drawn at a fixed 200-pixel width
		// and longer text is cut off.
		graphlist.setFixedCellWidth(200);

		add(scroller, BorderLayout.CENTER);
		tf_input.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				enter();
			}
		}
		);

		tf_input.addMouseListener(new MouseAdapter()
				{
			public void mouseClicked(MouseEvent e)
			{
				// Fires only when the modifier mask is exactly BUTTON2_MASK. Any extra modifier bit
				// set on the click stops the call.
				if (e.getModifiers() == InputEvent.BUTTON2_MASK)
				{
					enter();
				}
			}
				}
		);

		graphlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		graphlist.addKeyListener(new KeyAdapter()
		{
			public void keyPressed (KeyEvent event)
			{
				eventsforkeys(event);
			}
		}
		);
	}

	public AbstractMyList()
	{
		graphInit();
	}


	protected abstract void addToModel(int value);

	protected abstract void removeFromModel(Object o);



	private void enter()
	{
		try
		{
			// Integer.parseInt does not trim, so " 12" fails just as "abc" does; "12" becomes 12.
			// The field is cleared before addToModel runs, so it is empty even if the subclass
			// throws.
			int inttoadd = Integer.parseInt(tf_input.getText());
			tf_input.setText("");
			addToModel(inttoadd);
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(null, "Please enter integer!", "Error", JOptionPane.ERROR_MESSAGE);
			tf_input.setText("");
		}
	}
	
	
	public void eventsforkeys(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.VK_DELETE)
		{
			int answer = JOptionPane.showConfirmDialog(this, "Sure to delete?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// A YES_NO dialog returns YES_OPTION for Yes, which has the same value as OK_OPTION,
			// so Yes passes this test. With nothing selected, getSelectedValue returns null and
			// that null is what removeFromModel receives.
			if (answer == JOptionPane.OK_OPTION)
				removeFromModel(graphlist.getSelectedValue());
		}
		else if(event.getKeyCode() == KeyEvent.VK_D)
		{
			graphlist.clearSelection();
		}
	}
	
	
	/**
	 * This overload takes KeyAdapter rather than KeyListener, so it does not override
	 * Component.addKeyListener; only calls whose argument is typed as KeyAdapter reach the list
	 * instead of the panel.
	 */
	public void addKeyListener(KeyAdapter k)
	{
		graphlist.addKeyListener(k);
	}
	
	//List-Methods
	
	public void add(Object x)
	{
		model.add(x);
	}

	public Object getElementAt(int index)
	{
		return model.getElementAt(index);
	}
	
	public int getIntValueAt(int index)
	{
		Object o = model.getElementAt(index);
		// The element's toString text must be an integer, or NumberFormatException is thrown.
		return Integer.parseInt(o.toString());
	}

	public int gsize()
	{
		return model.getSize();
	}

	public boolean isEmpty()
	{
		if(model.getSize()==0)
		{
			return true;
		}
		return false;
	}
	
	public void clear()
	{
		model.clear();
		tf_input.setText("");
	}
	
	public boolean isSelectionEmpty()
	{
		return graphlist.isSelectionEmpty();
	}
	

	public int getSelectedIndex()
	{
		return graphlist.getSelectedIndex();
	}

}
