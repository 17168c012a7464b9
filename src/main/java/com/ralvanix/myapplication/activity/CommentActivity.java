/*
 * Lists and posts comments for one content item, identified by the id, type, title and
 * commentCount extras. initData fetches the list on a worker thread and then builds the adapter
 * over mData on the UI thread. doComment later posts either a top-level comment or a reply to
 * parentid, edits that same mData in place and refreshes the adapter. Both network paths pick
 * their host by type, and "trans" goes to a separate API. The input box, the dimming overlay meng
 * and the reply area are kept in step by the focus listener and clearCommentArea, which also
 * resets the reply target.
 */
package com.ralvanix.myapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.center.LoginActivity;
import com.ralvanix.myapplication.adapter.CommentAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Comment;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity {
    /**
     * Raw response of the comment list request. It is written on the worker thread in initData and
     * parsed afterwards inside runOnUiThread.
     */
    private String jsonData;
    private int id;
    /**
     * Id of the comment being replied to; 0 means the next post is top-level. It is set through
     * setParentid and reset to 0 by clearCommentArea.
     */
    private int parentid;
    private int commentCount;
    private String title;
    private ListView listView;
    /**
     * Backing list for the adapter. It is only modified inside runOnUiThread blocks, so reads and
     * writes stay on the UI thread. It is created as a LinkedList, which is what lets the cast in
     * initData succeed.
     */
    private List<Comment> mData = new LinkedList<>();
    private CommentAdapter mAdapter = null;
    /**
     * Kept so anonymous listeners and runnables can pass the activity to the dialogs and the
     * adapter.
     */
    private CommentActivity mContext;
    /**
     * Overlay shown while the input has focus; tapping it dismisses the input.
     */
    private LinearLayout meng;
    private String type;
    private EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_comment);
        mContext=this;
        Intent it = getIntent();
        Bundle bd = it.getExtras();
        this.id = bd.getInt("id",0);
        // Without a type extra the fallback "wtfy" is used, which takes the non-trans endpoints
        // and is sent as the type parameter.
        this.type = bd.getString("type","wtfy");
        this.title = bd.getString("title","");
        this.commentCount = bd.getInt("commentCount",0);
        this.listView  = findViewById(R.id.list_view_area);

        this.initData();
        TextView tv_nav_title = findViewById(R.id.title);
        // Example: a commentCount of 5 shows the label followed by "( 5 )". The count comes from
        // the extra and nothing here updates it after a post.
        tv_nav_title.setText("评论 ( "+commentCount+" )");

        TextView tv_title = findViewById(R.id.page_title);
        tv_title.setText(title);

        meng = findViewById(R.id.meng);
        inputEdit=findViewById(R.id.edit_comment);

        meng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meng.setVisibility(View.GONE);
                clearCommentArea();
            }
        });

        // Focus on the input shows the overlay and losing focus hides it, so clearing focus
        // anywhere else also removes the overlay.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    meng.setVisibility(View.VISIBLE);
                } else {
                    meng.setVisibility(View.GONE);
                }
            }
        });

        this.findViewById(R.id.submit_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, but whitespace-only text still passes this check. Focus
                // is cleared and the keyboard closed before the request starts, so the overlay is
                // hidden while the post runs.
                if (!inputEdit.getText().toString().equals("")) {
                    inputEdit.clearFocus();
                    closeKeyboard();
                    doComment();
                }
            }
        });
        // The back icon and the header bar below both behave like the system back action.
        this.findViewById(R.id.itemBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.findViewById(R.id.header_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a loading dialog and downloads the comment list off the UI thread. Then, on the UI
     * thread, it replaces mData and installs a new CommentAdapter. The dialog is closed at the end
     * whether or not parsing succeeded.
     */
    private void initData(){
        final LtDialog  ltdialog=new LtDialog();
        ltdialog.BuilderLoading(this).show();
        new Thread(){
            public void run(){
                try {
                    // "trans" uses a separate REST host keyed only by id. Every other type goes to
                    // the main host with the type as a query parameter; for example, id 42 and
                    // type fresh give ?id=42&type=fresh.
                    if(type.equals("trans")) {
                        jsonData = GetHttpData.getHtml("https://api2.news-portal.example/api/restful/comment?id=" + id);
                    }else{
                        jsonData = GetHttpData.getHtml("https://api.news-portal.example/comment/comment?id=" + id + "&type=" + type);
                    }

                } catch (Exception e) {
                    // A failed request is only logged, and jsonData keeps its previous value.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable(){
                    public void run(){
                        // Clearing first means the list holds exactly the entries of this
                        // response.
                        mData.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Each element needs all nine keys. The id arrives as a string and
                                // is parsed, childCount is read as an int, and child is stored as
                                // raw JSON text for doComment to extend. A JSONException on any
                                // element ends the loop, and the entries already added are kept.
                                mData.add(new Comment(Integer.parseInt(jsonObject.getString("id")), jsonObject.getString("avatar"), jsonObject.getString("username"), jsonObject.getString("message"), jsonObject.getString("dateline"), jsonObject.getString("yes"), jsonObject.getString("no"), jsonObject.getInt("childCount"), jsonObject.getString("child")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The adapter is built even when parsing failed, so the list shows
                        // whatever was parsed. doComment calls notifyDataSetChanged on this
                        // adapter, so a post can only refresh the list after this has run.
                        mAdapter = new CommentAdapter((LinkedList<Comment>) mData, mContext,type);
                        listView.setAdapter(mAdapter);
                        ltdialog.close();
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the input text. With no stored token, the input is cleared and a login prompt opens
     * LoginActivity. Otherwise the request runs on a worker thread, and the server's code decides
     * which dialog or list update appears on the UI thread.
     */
    private void doComment(){
        final String commentString = inputEdit.getText().toString();
        final LtDialog ld=new LtDialog();
        final UserShared userd=new UserShared(getApplication());
        // A null or empty token counts as logged out, and clearCommentArea discards the typed text
        // before the prompt appears.
        if((userd.getLocalToken()==null)||userd.getLocalToken().equals("")){
            clearCommentArea();
            ld.Builder(mContext).message("对不起您还未登录").positiveText("立即登录").onPositive(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ld.close();
                    Intent it = new Intent(getApplication(), LoginActivity.class);
                    startActivity(it);
                }
            }).show();
        }else {
            new Thread() {
                public void run() {
                    // the message is user input and must not break the form-encoded body
                    String message = commentString;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the raw-text
                        // fallback is not expected to run. URLEncoder turns a space into "+".
                        message = URLEncoder.encode(commentString, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Example: id 42, type fresh, parentid 0 and the text "a b" give
                    // aid=42&type=fresh&parentid=0&message=a+b&client=android&token= followed by
                    // the stored token. parentid is read here on the worker thread, so the value
                    // sent is the one it holds when the thread runs.
                    String data = "aid=" + id + "&type=" + type + "&parentid=" + parentid + "&message=" + message + "&client=android&token=" + userd.getLocalToken();
                    final String rlt;
                    if (type.equals("trans")) {
                        rlt = GetHttpData.postHtml("https://api2.news-portal.example/api/restful/center/comment/", data);
                    } else {
                        rlt = GetHttpData.postHtml("https://api.news-portal.example/comment/comment/", data);
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(rlt);
                                String code = jsonObject.getString("code");
                                // "logout" means the server rejected the token. The local login is
                                // cleared, so the next attempt takes the no-token path, and the
                                // same login prompt is shown.
                                if (code.equals("logout")) {
                                    userd.setLocalLogout();
                                    ld.Builder(mContext).message("对不起您还未登录").positiveText("立即登录").onPositive(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ld.close();
                                            Intent it = new Intent(getApplication(), LoginActivity.class);
                                            startActivity(it);
                                        }
                                    }).show();
                                } else if (code.equals("not_pay")) {
                                    (ld.BuilderAlert(mContext)).message("您目前没有评论的权限").show();
                                } else if (code.equals("exist")) {
                                    (ld.BuilderAlert(mContext)).message("请不要重复评论").show();
                                } else if (code.equals("failed")) {
                                    (ld.BuilderAlert(mContext)).message("评论失败").show();
                                } else if (code.equals("success")) {
                                    // redata holds a JSON array as a string, and only its first
                                    // element, the saved comment, is used.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("redata"));
                                    JSONObject reObject = (JSONObject) jsonArray.get(0);

                                    // A reply is attached to its parent in place. The parent's
                                    // child JSON text is parsed (an empty string starts a new
                                    // array), the new entry is appended and childCount goes up by
                                    // one, so 2 existing replies become 3. If no loaded comment
                                    // has that id, the list is left unchanged.
                                    if (parentid != 0) {
                                        for (int i = 0; i < mData.size(); i++) {
                                            Comment d = mData.get(i);

                                            if (d.getId() == parentid) {
                                                JSONArray childJsonArray = new JSONArray();
                                                if (!d.getChild().equals("")) {
                                                    childJsonArray = new JSONArray(d.getChild());
                                                }

                                                JSONObject json = new JSONObject();
                                                json.accumulate("id", reObject.getInt("id"));
                                                // The avatar and username of a reply come from the
                                                // local login rather than from the response.
                                                json.accumulate("avatar", userd.getLocalAvatar());
                                                json.accumulate("contentid", id);
                                                json.accumulate("dateline", reObject.getString("dateline"));
                                                json.accumulate("message", reObject.getString("message"));
                                                json.accumulate("yes", reObject.getString("yes"));
                                                json.accumulate("no", reObject.getString("no"));
                                                json.accumulate("parentid", parentid);
                                                json.accumulate("username", userd.getLocalUsername());

                                                childJsonArray.put(json);
                                                d.setChild(childJsonArray.toString());
                                                d.setChildCount(d.getChildCount() + 1);
                                                mData.set(i, d);
                                                break;
                                            }
                                        }
                                    } else {
                                        // A top-level comment goes to index 0 with no children.
                                        // Its avatar is local, but its username is taken from the
                                        // response.
                                        mData.add(0, new Comment(reObject.getInt("id"), userd.getLocalAvatar(), reObject.getString("username"), reObject.getString("message"), reObject.getString("dateline"), reObject.getString("yes"), reObject.getString("no"), 0, ""));
                                    }
                                    // Refreshes the list in both the reply case and the top-level
                                    // case.
                                    mAdapter.notifyDataSetChanged();
                                }
                                // This runs for every code once the response has parsed, so the
                                // input is left untouched only when a JSONException is thrown
                                // above.
                                clearCommentArea();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    private void closeKeyboard(){
        //关闭软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the comment the next post replies to. doComment sends it as parentid, and
     * clearCommentArea sets it back to 0 afterwards.
     */
    public void setParentid(int parentid){
        this.parentid=parentid;
    }

    private void clearCommentArea(){
        // Order matters here. Clearing focus hides the overlay through the focus listener before
        // the keyboard closes, and resetting parentid makes the next post top-level.
        inputEdit.clearFocus();
        closeKeyboard();
        findViewById(R.id.reply_area).setVisibility(View.GONE);
        inputEdit.setText("");
        parentid=0;
    }
}
