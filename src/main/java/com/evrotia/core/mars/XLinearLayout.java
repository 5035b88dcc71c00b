package com.evrotia.core.mars;

/**
 * a linear layout is used to layout the child views vertically or horizontally
 * <ul>
 * <li>The default orientation is vertical</li>
 * <li>If isAverage is true, the panel's size is divided equally among the children</li>
 * <li>If isAverage is false, each child keeps its own width and height</li>
 * </ul>
 */
public class XLinearLayout implements ILayoutManager
{
	public static final byte HORIZONTAL = 1;
	public static final byte VERTICAL = 2;
	
	private byte mOrientation = VERTICAL; // the default orientation is vertical
	
	/**
	 * if all host's child view average with the same column isAverage is true
	 */
	private boolean mIsAverage = false;
	
	/**
	 * 
	 * @param orientation HORIZONTAL or VERTICAL 
	 * @param isAverage if isAverage is true, it will average layout by the number of its children, or layout nothing
	 */
	public XLinearLayout(byte orientation, boolean isAverage)
	{
		this.mOrientation = orientation;
		this.mIsAverage = isAverage;
	}
	
	public XLinearLayout() {
	
	}

	@Override
	public void layout(XPanel panel)
	{
		int childCount = panel.getChildCount();
		// No children means nothing to place, and it keeps the divisions below from dividing by
		// zero.
		if (childCount == 0)
			return;
		
		int x = 0, y = 0;
		if (mOrientation == VERTICAL)
		{
			int rowHeight = 0;
			if (mIsAverage)
			{
				// Integer division: height 100 with 3 children gives rows of 33, leaving 1 pixel
				// unused; fewer pixels than children moves no child.
				rowHeight = panel.getHeight() / childCount;
				if (rowHeight == 0)
				{
					return;
				}
			}
			for (int i=0; i<childCount; i++)
			{		
				XComponent ch = panel.getChildAt(i);
				
				if (mIsAverage)
				{
					int childWidth = ch.getWidth();//wrap_content
					// In average mode a width of 0 means fill the panel width.
					if (childWidth == 0) childWidth = panel.getWidth();//fill_parent
					ch.layout(x, y, x+childWidth, y+rowHeight);
					y=y+rowHeight;
				} 
				else// own size
				{		
					int childWidth = ch.getWidth();
					int childHeight = ch.getHeight();
					// Children keep their sizes and are stacked, so they may run past the panel's
					// bottom.
					ch.layout(x, y, x+childWidth, y+childHeight);
					y=y+childHeight;
				}
			}
		}
		else
		{
			int columnWidth = 0;
			if (mIsAverage)
			{
				columnWidth = panel.getWidth() / childCount;
				if (columnWidth == 0)
				{
					return;
				}
			}
			for (int i=0; i<childCount; i++)
			{
				XComponent ch = panel.getChildAt(i);
				
				if (mIsAverage)
				{
					int childHeight = ch.getHeight();
					// In average mode a height of 0 means fill the panel height.
					if (childHeight == 0) childHeight = panel.getHeight();
					ch.layout(x, y, x+columnWidth, y+childHeight);
					x=x+columnWidth;
				}
				else
				{
					int childWidth = ch.getWidth();
					
					ch.layout(x, y, x + childWidth, y + ch.getHeight());
					x=x+childWidth;
				}
			}
		}
		
	}

	public byte getOrientation() {
		return mOrientation;
	}

	public void setOrientation(byte orientation) {
		this.mOrientation = orientation;
	}

	public boolean IsAverage() {
		return mIsAverage;
	}

	public void setIsAverage(boolean isAverage) {
		this.mIsAverage = isAverage;
	}

}
