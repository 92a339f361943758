/*
 * Checks FlightCityAct's city list: a tapped row must finish with RESULT_OK and the city under the
 * "city" extra, and each letter group's first row shows its initial while later rows hide it.
 */
package belronor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FlightCityActTest {

	@Test
	public void tappedCityIsReturnedUnderCity() {
		FlightCityAct act = Robolectric.buildActivity(FlightCityAct.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listview_citys);
		// Position 16 is the row for 阿勒泰. The result is read from the activity's shadow, since no
		// caller receives it.
		Shadows.shadowOf(list).performItemClick(16);

		ShadowActivity shadow = Shadows.shadowOf(act);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("阿勒泰", shadow.getResultIntent().getStringExtra("city"));
	}

	@Test
	public void eachInitialHeadsTheFirstCityOfItsGroup() {
		FlightCityAct act = Robolectric.buildActivity(FlightCityAct.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listview_citys);
		// Rows 47 and 48 are built straight from the adapter: 47 opens the G group and 48 follows
		// inside it.
		View first = list.getAdapter().getView(47, null, list);
		assertEquals("贵阳", ((TextView) first.findViewById(R.id.cityname)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.initial).getVisibility());
		assertEquals("G", ((TextView) first.findViewById(R.id.initial)).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(48, null, list).findViewById(R.id.initial).getVisibility());
	}
}
