// Stand-in for the android-spinnerwheel library's antistatic.spinnerwheel.AbstractWheel.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstractWheel extends LinearLayout {
	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Always 0 in this stub, unlike the library, which returns the wheel's current index.
	 */
	public int getCurrentItem() {
		return 0;
	}
}
