/*
 * Measures the grid with an AT_MOST height spec of a very large size instead of the parent's
 * height spec, so GridView reports the full height of all its rows and never scrolls internally.
 */
package telrafen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView{
	
	public MyGridView(Context context){
		super(context);
	}
	
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    int heightSpec = View.MeasureSpec.makeMeasureSpec(536870911,
	            View.MeasureSpec.AT_MOST);

	    // Only the height spec is replaced; the width spec passes through unchanged.
	    super.onMeasure(widthMeasureSpec, heightSpec);
	    }

}
