/*
 * A FrameLayout subclass with both the code and XML constructors, so layouts can declare it by
 * class name and inflate it.
 */
package tsou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Metro首页的自定义格子：布局中放图片（user_defined_iv）和标题（user_defined_tv），由MetroView按顺序填入栏目
 */
public class UserDefined extends FrameLayout {

	public UserDefined(Context context) {
		super(context);
	}

	public UserDefined(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
