/*
 * A full-width dialog anchored to the bottom of the screen that lists strings under an optional
 * title and hands row clicks to the caller's listener. The constructor copies the items. onCreate
 * inflates the layout, widens the window and only then builds the views, whose adapter reads the
 * copied array. As a result, getListView returns null until the dialog has been created.
 */
package com.taldelor.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldelor.musicroom.R;

public class SimpleListDialog extends Dialog {
    private Context context;
    private String[] items;
    private String title;
    private AdapterView.OnItemClickListener itemClickListener;
    private TextView titleView;
    private LinearLayout titleLayout;
    private ListView listView;

    public SimpleListDialog(Context context, String[] items, String title, AdapterView.OnItemClickListener itemClickListener) {
        super(context, R.style.dialog_translucent);
        this.context = context;
        // Cloning keeps later changes to the caller's array out of the adapter; a null array
        // becomes an empty list.
        if (items != null) {
            this.items = items.clone();
        } else {
            this.items = new String[0];
        }
        this.title = title;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_simple_list, null);
        this.setContentView(v);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width MATCH_PARENT together with BOTTOM gravity makes the dialog span the screen width
        // along its lower edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        initViews();
    }

    protected void initViews() {
        titleView = findViewById(R.id.title);
        titleLayout = findViewById(R.id.linearlayout_title);

        // A null or empty title hides the whole title row, not just its text.
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.listview_content);
        // The listener receives the row position, which indexes items; with a null listener a
        // click does nothing.
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(new ItemAdapter());
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Any exception from the platform dismiss is printed and swallowed instead of reaching the
     * caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ItemAdapter extends BaseAdapter {

        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The row's TextView is stored as the view tag, so recycled rows skip findViewById; the
         * tag is set on every call, new rows included.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            TextView content = null;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_simple_list_item, null);
                content = view.findViewById(R.id.textview_content);
            } else {
                view = convertView;
                content = (TextView) view.getTag();
            }
            content.setText(items[position]);
            view.setTag(content);
            return view;
        }

    }

}
