/*
 * Creates, edits or deletes one counselor unit for the current lawyer, kept as a map in the
 * application's session object. onCreate loads the map: a non-empty counselorId prefills the name
 * and trade and shows delete; otherwise delete is hidden. The trade list comes from the local data
 * file, and picking a trade stores its id and name in the map. Save sends counselorId,
 * counselorName, tradeId and the lawyer id. It then writes the returned id back into the map and
 * session and finishes with RESULT_SAVED; a successful delete finishes with RESULT_DELETED.
 */
package com.soldario.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.MyApplication;
import com.soldario.entity.Trades;
import com.soldario.util.FileUtil;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.MapUtils;
import com.soldario.view.StringListPopup;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCompanyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Custom result codes. 1 equals RESULT_FIRST_USER, so neither value collides with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int RESULT_SAVED = 1;
    public static final int RESULT_DELETED = 2;
    private EditText counselorNameEditText;
    private TextView tradeText, deleteText;

    /**
     * Trade list from data.txt, null when reading or parsing failed; showTradePicker checks for
     * that case.
     */
    private List<Trades> trades;

    private Context context;

    /**
     * The record being edited, with keys counselorId, counselorName, tradeId and tradeName.
     */
    private Map<String, Object> counselorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_company);

        context = this;

        counselorNameEditText = (EditText) super.findViewById(R.id.counselorNameET);
        tradeText = (TextView) super.findViewById(R.id.tradeTV);
        deleteText = (TextView) super.findViewById(R.id.deleteTV);

        loadCounselorInfo();

        // The root view takes initial focus so the name field does not. A touch on it refocuses
        // the root and calls the keyboard toggle; returning false leaves the event to the root's
        // normal handling.
        final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                rootView.requestFocus();
                KeyboardUtil.toggleSoftInput(context, view);
                return false;
            }
        });
    }

    private void loadCounselorInfo() {
        // Unchecked cast of the session object. Null starts an empty map for a new counselor.
        counselorInfo = (Map<String, Object>) MyApplication.getSessionObject();
        if (counselorInfo == null) {
            counselorInfo = new HashMap<String, Object>();
        }
        String counselorId = MapUtils.getStringValue("counselorId", counselorInfo);
        // An empty id means a new record. Delete stays hidden, which is what lets the delete case
        // read counselorId without a check.
        if (TextUtils.isEmpty(counselorId)) {
            deleteText.setVisibility(View.GONE);
        } else {
            counselorNameEditText.setText(MapUtils.getStringValue("counselorName", counselorInfo));
            tradeText.setText(MapUtils.getStringValue("tradeName", counselorInfo));
            deleteText.setVisibility(View.VISIBLE);
        }

        loadTrades();
    }

    private void loadTrades() {
        // Parses the JSON array under the key trades. Any exception is only printed and leaves
        // trades unchanged.
        String data = FileUtil.readFile("data.txt");
        try {
            trades = JsonUtils.parseList(new JSONObject(data).getString("trades"), Trades.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.counselorNameLL:
                counselorNameEditText.requestFocus();
                KeyboardUtil.toggleSoftInput(context, counselorNameEditText);
                break;
            case R.id.tradeLL:
                KeyboardUtil.toggleSoftInput(this, view);
                showTradePicker(view);
                break;
            case R.id.deleteTV:
                KeyboardUtil.toggleSoftInput(this, view);
                JsonRequest.create("/lawyer/interface/delete-counselor")
                        .addParam("counselorId", counselorInfo.get("counselorId").toString())
                        .setSuccessListener(new ActionListener() {
                            // Read in onAction but not assigned in this code. When success is
                            // false, message is appended to the failure toast.
                            boolean success;
                            String message;

                            @Override
                            public void onAction() {
                                if (success) {
                                    showToast("删除成功");
                                    setResult(RESULT_DELETED, getIntent());
                                    finish();
                                } else {
                                    showToast("删除失败:" + message);
                                }
                            }
                        }).start();
                break;
            case R.id.saveTV:
                KeyboardUtil.toggleSoftInput(this, view);
                if (validateInput()) {
                    // The name is copied into the map first, so the map later saved to the session
                    // matches what was sent.
                    counselorInfo.put("counselorName", counselorNameEditText.getText().toString());
                    JsonRequest.create("/lawyer/interface/save-counselor")
                            .addParam("counselorId", MapUtils.getStringValue("counselorId", counselorInfo))
                            .addParam("counselorName", MapUtils.getStringValue("counselorName", counselorInfo))
                            .addParam("tradeId", MapUtils.getStringValue("tradeId", counselorInfo))
                            .addParam("lawyerId", MyApplication.getLawyer().getLawyerId())
                            .setSuccessListener(new ActionListener() {
                                Integer counselorId;

                                @Override
                                public void onAction() {
                                    showToast("保存成功");
                                    // The returned id replaces the map's counselorId, so reopening
                                    // this screen with the stored map shows it as an existing
                                    // record, with delete visible.
                                    counselorInfo.put("counselorId", counselorId);
                                    MyApplication.setSessionObject(counselorInfo);
                                    setResult(RESULT_SAVED, getIntent());
                                    finish();
                                }
                            }).start();
                }
                break;
        }
    }

    private boolean validateInput() {
        // The first failed check wins, so an empty name is reported before an empty trade. The
        // trade check uses the text view, so a loaded trade counts without a new pick.
        boolean valid = false;
        if (TextUtils.isEmpty(counselorNameEditText.getText().toString())) {
            showToast("请输入顾问单位名称");
        } else if (TextUtils.isEmpty(tradeText.getText().toString())) {
            showToast("请选择行业");
        } else {
            valid = true;
        }
        return valid;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void showTradePicker(View anchor) {
        // Null when loadTrades failed.
        if (trades == null) {
            showToast("暂无所属行业信息");
            return;
        }
        final List<String> names = new ArrayList<String>();
        // Built in the same order as trades, so popup position i selects trades.get(i).
        for (Trades res : trades) {
            names.add(res.getTradeName());
        }
        StringListPopup tradePopup = new StringListPopup(this, names, new StringListPopup.ListReadyListener() {
            @Override
            public void onListReady(final StringListPopup popup, ListView listView) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String name = names.get(i);
                        // The int id is boxed into the map; save later reads it back through
                        // MapUtils.getStringValue.
                        int tradeId = trades.get(i).getTradeId();
                        counselorInfo.put("tradeId", tradeId);
                        counselorInfo.put("tradeName", name);
                        tradeText.setText(name);
                        popup.dismiss();
                    }
                });

            }
        });
        tradePopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
