/*
 * Shows the user's past feedback and lets them send a new item. Tab 1 holds the list, which is
 * loaded from the server on start. Tab 2 holds a form: a category picked from a pop-up list, plus
 * free text. Each network call runs on a worker thread with the stored login token. Its reply,
 * kept in jsonData, is parsed in a runnable posted back with runOnUiThread, and that runnable also
 * closes the loading dialog. nowTabItem and nowSelectItem track which tab and which category are
 * highlighted, so each restyling method can undo the previous choice.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.FreebackAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.Freeback;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeBackActivity extends AppCompatActivity {

    private ListView list_view_area;
    private TextView tabItem1;
    private TextView tabItem2;
    private TextView nowTabItem;
    private TextView item_pick_class;
    private TextView selectItem0;
    private TextView selectItem1;
    private TextView selectItem2;
    private TextView selectItem3;
    private TextView selectItem9;
    private TextView nowSelectItem;
    private LinearLayout select_area;
    /**
     * Form container for tab 2. Its visibility is always set opposite to list_view_area's.
     */
    private RelativeLayout box_area_2;
    private EditText edit_content;
    /**
     * Last raw server reply. It is written on a worker thread and read in the runnable that thread
     * posts to the UI thread, and both the list load and the submit share it.
     */
    private String jsonData;
    /**
     * Code of the chosen category: 0, 1, 2, 3 or 9, one per pop-up item. Submission requires cls >
     * 0, so while the first item (code 0) is chosen the submit button does nothing.
     */
    private int cls = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_free_back);
        list_view_area = findViewById(R.id.list_view_area);
        // The listener setup methods also look up the views and set nowTabItem and nowSelectItem.
        // The click handlers and setTab rely on those fields, so these calls come before anything
        // else uses them.
        setTabItemClickListener();
        setClassPickListener();
        setSelectClickListener();
        setSubmitClickListener();

        edit_content = findViewById(R.id.edit_content);
        initData();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Fetches the feedback list and binds it to list_view_area. The loading dialog is shown first
     * and is closed on the UI thread once the reply has been handled, whether or not it parsed.
     */
    private void initData(){
        LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();
        new Thread(){
            @Override
            public void run() {
                UserShared userSd = new UserShared(getApplication());
                try {
                    jsonData = GetHttpData.getHtmlWithJwtToken("https://api.forum.example/v1/freeback", userSd.getLocalToken());
                }catch (Exception e){
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Any code other than success, or a reply that is not JSON, leaves the
                            // list without an adapter. Only the dialog is closed.
                            if (jsonObject.getString("code").equals("success")){
                                List<Freeback> listData = new LinkedList<>();
                                // The "data" field is read as a string and parsed again as an
                                // array. Each element becomes a Freeback built from its id,
                                // content, dateline and status.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject jnd = (JSONObject) jsonArray.get(i);
                                    listData.add(new Freeback(jnd.getInt("id"), jnd.getString("content"), jnd.getInt("dateline"), jnd.getInt("status")));
                                }

                                // The cast is valid because listData was created as a LinkedList.
                                FreebackAdapter mAdapter = new FreebackAdapter((LinkedList<Freeback>) listData, getApplication());
                                list_view_area.setAdapter(mAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ltdialog.close();
                    }
                });
            }
        }.start();
    }

    /**
     * Wires the two tabs. Tab 1 shows the list and hides the form; tab 2 does the reverse.
     */
    private void setTabItemClickListener(){
        box_area_2 = findViewById(R.id.box_area_2);
        tabItem1 = findViewById(R.id.tab_item_1);
        tabItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already current does nothing, so setTab never resets
                // and re-highlights the same view.
                if (nowTabItem != tabItem1) {
                    setTab(tabItem1);
                    list_view_area.setVisibility(View.VISIBLE);
                    box_area_2.setVisibility(View.GONE);
                }
            }
        });

        tabItem2 = findViewById(R.id.tab_item_2);
        tabItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTabItem != tabItem2) {
                    setTab(tabItem2);
                    list_view_area.setVisibility(View.GONE);
                    box_area_2.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tab 1 counts as current from the start. This gives setTab a non-null previous tab to
        // reset on the first switch.
        nowTabItem = tabItem1;
    }

    /**
     * Moves the highlight. The old tab gets the plain font colour and no background (resource 0
     * clears it), the new one gets blue text with a bottom border, and then it becomes nowTabItem.
     */
    private void setTab(TextView item){
        nowTabItem.setTextColor(ContextCompat.getColor(this, R.color.lt_common_font_color));
        nowTabItem.setBackgroundResource(0);

        item.setTextColor(ContextCompat.getColor(this, R.color.lt_common_blue));
        item.setBackgroundResource(R.drawable.border_bottom_blue);

        nowTabItem = item;
    }

    /**
     * The pop-up category list is found and shown only when the picker is tapped. select_area
     * therefore stays null until the user opens the picker once.
     */
    private void setClassPickListener(){
        item_pick_class = findViewById(R.id.item_pick_class);
        item_pick_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_area = findViewById(R.id.select_area);
                select_area.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Each of the five items sets its own code in cls and then restyles through setSelectOneClick.
     * For example, tapping item_select2 gives cls = 2, and the picker then shows that item's
     * label.
     */
    private void  setSelectClickListener(){
        selectItem0 = findViewById(R.id.item_select0);
        selectItem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cls = 0;
                setSelectOneClick(selectItem0);
            }
        });

        selectItem1 = findViewById(R.id.item_select1);
        selectItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cls = 1;
                setSelectOneClick(selectItem1);
            }
        });

        selectItem2 = findViewById(R.id.item_select2);
        selectItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cls = 2;
                setSelectOneClick(selectItem2);
            }
        });

        selectItem3 = findViewById(R.id.item_select3);
        selectItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cls = 3;
                setSelectOneClick(selectItem3);
            }
        });

        selectItem9 = findViewById(R.id.item_select9);
        selectItem9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cls = 9;
                setSelectOneClick(selectItem9);
            }
        });

        // The first item counts as selected from the start, so setSelectOneClick always has a
        // previous item to reset.
        nowSelectItem = selectItem0;
    }

    /**
     * Resets the old item to a white background and the plain font colour, highlights the new one
     * in white text on blue, and copies its label onto the picker. After a 100 ms pause on the
     * calling thread it hides the pop-up and records the new item. It uses select_area, so it may
     * only run after the picker has been opened.
     */
    private void setSelectOneClick(TextView view){
        nowSelectItem.setBackground(getDrawable(R.drawable.bg_white));
        nowSelectItem.setTextColor(getColor(R.color.lt_common_font_color));

        view.setTextColor(getColor(R.color.lt_common_white));
        view.setBackground(getDrawable(R.drawable.select_bg_blue));

        item_pick_class.setText(view.getText());

        try {
            // If the pause is interrupted, the pop-up stays open and nowSelectItem still points to
            // the old item, even though the new one is already styled.
            Thread.sleep(100);
            select_area.setVisibility(View.GONE);

            nowSelectItem = view;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setSubmitClickListener(){
        findViewById(R.id.item_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no category is chosen or the text is empty, the click is ignored and no
                // message is shown.
                if (cls > 0 && !edit_content.getText().toString().equals("")){
                    LtDialog ltdialog = new LtDialog();
                    ltdialog.BuilderLoading(FreeBackActivity.this).show();
                    new Thread(){
                        @Override
                        public void run() {
                            UserShared userSd = new UserShared(getApplication());
                            try {
                                // Key=value body with the text URL-encoded, for example
                                // content=a+%26+b&cls=2, so an "&" or "=" in it cannot add a field.
                                String data = "content="+URLEncoder.encode(edit_content.getText().toString(), "UTF-8")+"&cls="+cls;
                                // POSTs the form to the same path the list is read from, together
                                // with the stored token.
                                jsonData = GetHttpData.postHtmlWithJwtToken("https://api.forum.example/v1/freeback", data, userSd.getLocalToken());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonData);
                                        // On success, dismissing the alert resets the form to
                                        // category 0 and an empty text, then switches back to tab
                                        // 1. Any other reply keeps the form and says it failed.
                                        if (jsonObject.getString("code").equals("success")){
                                            // The loading dialog is closed before the alert opens,
                                            // so the two are not shown at once.
                                            ltdialog.close();

                                            LtDialog alertDialog = new LtDialog();
                                            alertDialog.BuilderAlert(FreeBackActivity.this).message("提交成功").onNegative(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.close();
                                                    edit_content.setText("");
                                                    cls = 0;
                                                    // Resetting to item 0 is safe here: a successful
                                                    // submit needed cls > 0, which meant the picker had
                                                    // been opened, so select_area is set.
                                                    setSelectOneClick(selectItem0);

                                                    setTab(tabItem1);
                                                    list_view_area.setVisibility(View.VISIBLE);
                                                    box_area_2.setVisibility(View.GONE);
                                                }
                                            }).disableTouchOutsize().show();
                                            // Returns so the failure path below is skipped.
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Reached for a non-success code or when parsing fails.
                                    ltdialog.close();
                                    new LtDialog().BuilderAlert(FreeBackActivity.this).message("提交失败").show();
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }
}
