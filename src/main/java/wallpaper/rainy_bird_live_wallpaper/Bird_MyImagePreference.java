/*
 * A preference row that shows an icon and a line of text set in code rather than from XML: callers
 * fill title and mImage, and each time the row's view is bound, onBindView copies them into the
 * layout's image and text views.
 */
package wallpaper.rainy_bird_live_wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Bird_MyImagePreference extends Preference{
	private ImageView imgV;
	private TextView textV;
	public String title;
	public int mImage;
	private PreferenceActivity parent;
	
	public Bird_MyImagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Bird_MyImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Bird_MyImagePreference(Context context) {
		super(context);
	}
	
	void setActivity(PreferenceActivity activity) {
		parent = activity;
	}

	/**
	 * Returning false means this row never stores a value in shared preferences.
	 */
	public boolean isPersistent() {
		return false;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		imgV = view.findViewById(R.id.recommend_image);
		textV = view.findViewById(R.id.recommend_text);
		imgV.setImageResource(mImage);
		textV.setText(title);
	}

}
