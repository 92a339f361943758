/*
 * Backs a grid view with a list of string-keyed maps, drawing each cell as two stacked text lines.
 * setObjectList swaps the list reference without notifying the view, and getCount treats a missing
 * list as empty. getView picks one of two cell styles from the keys of the map: a route cell when
 * the map has a "city" key, or a price-and-date cell when it has a "details" key. For any other
 * map, a recycled view keeps its earlier text.
 */
package txke.control;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import belronor.activity.R;

public class GridViewAdapter  extends BaseAdapter {

    /**
     * Held by reference, not copied; null until setObjectList is called.
     */
    private ArrayList<HashMap<String, Object>> objectList;
    private Context m_context;

    public GridViewAdapter(Context context){
        m_context = context;
    }

    public void setObjectList(ArrayList<HashMap<String, Object>> objectList){
        this.objectList = objectList;
    }

    @Override
    public int getCount() {
        return objectList == null ? 0 : objectList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position outside 0..getCount()-1 instead of throwing.
        return position < getCount() && position >= 0 ? objectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {

        // Inflates the cell layout only when no recycled view is offered; a recycled view keeps
        // its old text and colours until a branch below overwrites them.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_gridview, null);
        }
        String priceStr , dateStr;
        TextView txt_up = (TextView)convertView.findViewById(R.id.txt_up);
        TextView txt_down = (TextView)convertView.findViewById(R.id.txt_down);
        HashMap<String, Object> item = objectList.get(position);

        // Route cell: a map with "city" must also hold "fromcity" and "tocity", because both are
        // read and converted with toString.
        if (item != null && item.containsKey("city")){
            String fromcity = item.get("fromcity").toString();
            txt_up.setText(fromcity);
            txt_down.setText("→" +item.get("tocity").toString());
            txt_up.setTextColor(m_context.getResources().getColor(R.color.black));
            txt_down.setTextColor(m_context.getResources().getColor(R.color.black));
        }else if (item != null && item.containsKey("details")){
            txt_up.setTextColor(m_context.getResources().getColor(R.color.flight_blue));
            txt_down.setTextColor(m_context.getResources().getColor(R.color.gray));

            priceStr = "￥"+ item.get("price");
            // The <u> tags make Html.fromHtml render the price underlined.
            txt_up.setText(Html.fromHtml("<u>" + priceStr + "</u>"));
            dateStr = item.get("date").toString();

            // drop the year part when the date has the form year-month-day
            int pos1 = dateStr.indexOf("-");
            // For "YYYY-MM-DD" the first dash is at 4 and the second at 7, so substring(5) leaves
            // "MM-DD". A string with only one dash, or with its first dash at index 0 or 1, is
            // shown unchanged.
            if (pos1 > 1 && pos1 < dateStr.length()
                    && dateStr.indexOf("-", pos1 + 1) > pos1){
                dateStr = dateStr.substring(pos1+1);
            }

            txt_down.setText(dateStr);
        }

        return convertView;
    }
}
