/*
 * Binds exchange records to list rows showing the time, a signed amount, the type with an optional
 * remark, and the balance after the exchange. Rows are inflated only when no view is recycled, and
 * every text and colour is set on each call, so a reused row keeps nothing from its previous
 * record.
 */
package adapter;

import DataStructure.StudentRecordOfExchangeBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrinor.R;

import java.util.List;

public class ExchangeRecordAdapter extends ArrayAdapter<StudentRecordOfExchangeBean> {

    Context context;
    List<StudentRecordOfExchangeBean> records;
    int layoutResId;

    public ExchangeRecordAdapter(Context context, int layoutResourceId, List<StudentRecordOfExchangeBean> records) {
        super(context, layoutResourceId, records);
        this.records = records;
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        TextView time = (TextView) convertView.findViewById(R.id.tv_exchange_time);
        TextView num = (TextView) convertView.findViewById(R.id.tv_exchange_num);
        TextView type = (TextView) convertView.findViewById(R.id.tv_exchange_remark);
        TextView after = (TextView) convertView.findViewById(R.id.tv_num_after_exchange);
        time.setText(records.get(position).getExchangeTime());
        // Positive amounts get a leading plus and green; zero and negative amounts print as they
        // are in red. For example 5 shows "+5", -3 shows "-3" and 0 shows "0".
        if (records.get(position).getExchangeNum() > 0) {
            num.setText("+" + records.get(position).getExchangeNum() + "");
            num.setTextColor(context.getResources().getColor(R.color.green));

        } else {
            num.setText(records.get(position).getExchangeNum() + "");
            num.setTextColor(context.getResources().getColor(R.color.red));

        }
        // A remark that is null or only whitespace is left off; otherwise it follows the type in
        // parentheses. For example type "Reward" with remark "quiz" gives "Reward(quiz)".
        if (records.get(position).getExchangeRemark() != null && records.get(position).getExchangeRemark().trim().length() > 0) {
            type.setText(records.get(position).getExchangeType() + "(" + records.get(position).getExchangeRemark() + ")");
        } else {
            type.setText(records.get(position).getExchangeType());
        }
        after.setText(records.get(position).getAfterOfExchange() + "");
        return convertView;
    }

}
