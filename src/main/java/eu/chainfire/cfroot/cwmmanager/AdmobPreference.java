/*
 * Preference row that shows the admob_preference layout resource instead of the default preference
 * layout. Both constructors used for XML inflation set that layout, and binding the view adds
 * nothing beyond the base behaviour.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AdmobPreference extends Preference {

	private LinearLayout layout = null;
	
	public AdmobPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.admob_preference);
    }
    
	public AdmobPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.admob_preference);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
    
}
