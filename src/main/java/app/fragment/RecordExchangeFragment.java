/*
 * Builds a lazily created screen listing a student's exchange records. onCreateViewLazy binds the
 * views first. loadRecords then reads the ranking type and student ID from the fragment arguments
 * and asks ServerApi for the records. showRecords either fills the list through
 * ExchangeRecordAdapter or shows a tappable empty view. Tapping the empty view takes the student
 * ID from the application's user data and runs the load and show steps again.
 */
package app.fragment;

import DataStructure.StudentRecordOfExchangeBean;

import adapter.ExchangeRecordAdapter;
import app.network.ServerApi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.fragment.LazyFragment;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import java.util.ArrayList;

public class RecordExchangeFragment extends LazyFragment {
    private LinearLayout emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ListView listView;
    private ArrayList<StudentRecordOfExchangeBean> records;
    private int rankingType;
    private int studentId;

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.rl_list_empty);
        emptyIcon = (ImageView) findViewById(R.id.iv_list_empty);
        emptyText = (TextView) findViewById(R.id.tv_no_data);
        listView = (ListView) findViewById(R.id.lv_student_record_exchange);
    }

    private void loadRecords() {
//        获取记录类型的int值，存入rankingType
        Bundle arguments = getArguments();
        // getInt without a default yields 0 when the key is absent, and the check below treats 0
        // as an error.
        rankingType = arguments.getInt("intent_ranking_type");
//        存入学生ID
        studentId = arguments.getInt("intent_student_id", studentId);
//        判断传递的int类型值是否正确
        if (rankingType == 0 || studentId == 0) {
            Toast.makeText(getContext(), "\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            // Clearing records makes showRecords take the empty branch instead of showing a list
            // from an earlier load.
            records = null;
            return;
        }
        records = ServerApi.getExchangeRecords(studentId, rankingType);
    }

    private void showRecords() {
        if (records == null || records.size() < 1) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
//            点击时触发
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    点击emptyView的时候，获取一次学生ID和当前显示的兑换记录
//                    类型为 0 获取出错
                    if (rankingType == 0) {
                        Toast.makeText(getContext(), "\u7c7b\u578b\u4fe1\u606f\u51fa\u9519\uff0c\u8bf7\u9000\u51fa\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // loadRecords keeps this value unless the arguments hold a student ID.
                    studentId = ((MyApplication) getActivity().getApplicationContext()).getUserData().getStudentid();
                    loadRecords();
                    showRecords();
                }
            });
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            ExchangeRecordAdapter adapter = new ExchangeRecordAdapter(getContext(), R.layout.item_record_exchange,
                    records);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
//        设置int类型的布局ID
        setContentView(R.layout.list_student_record_exchange);
        initViews();
        loadRecords();
        showRecords();
    }
}
