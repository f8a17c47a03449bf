/*
 * A TextView that treats any text it is given as HTML and lets links in that text be tapped.
 */
package org.alretec.zhong;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
	Context context;
	
	private void init(Context c) {
		context = c;
		
		setLinksClickable(true);
		setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public HtmlTextView(Context c){
		super(c);
		init(c);
	}
	
	public HtmlTextView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public HtmlTextView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init(c);
    }

	@Override
	public void setText(CharSequence text, BufferType type) {
        // Every text set on the view, including text from layout attributes, is parsed here;
        // toString drops any styling the incoming text already carried, so only its HTML tags
        // decide the formatting.
        super.setText(Html.fromHtml(text.toString()), type);
    }
}
