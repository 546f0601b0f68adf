/*
 * Edits a lawyer's practice details: card number, institution, service area, specialties, work
 * address, trades and practice-licence photos. onCreate parses the region, specialty and trade
 * lists from a local JSON file, then fills the form from the practice object and selections held
 * in MemoryCache, marking saved items as checked in the parsed trees. Picker popups write the
 * area, specialty and trade ids into string fields, and photo uploads append file names to
 * practiceImgs, which backs the image grid. Saving validates those fields and posts them in one
 * request; on success it writes them back to the cache and finishes with RESULT_OK.
 */
package com.soldario.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.soldario.MyApplication;
import com.soldario.entity.Domains;
import com.soldario.entity.Major;
import com.soldario.entity.Practice;
import com.soldario.entity.Provices;
import com.soldario.entity.Trades;
import com.soldario.util.FormValidator;
import com.soldario.util.ImageUploader;
import com.soldario.util.FileUtil;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.MemoryCache;
import com.soldario.util.PhotoPickerUtils;
import com.soldario.view.AnimatedPopup;
import com.soldario.view.MyWheelView;
import com.soldario.view.StringListPopup;
import com.soldario.view.TreeSelectPopup;
import com.soldario.view.TreeView;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the form rows' clicks by view id and receives picked photos through the GalleryFinal
 * result callback.
 */
public class EditProfessionalInfoActivity extends BaseActivity implements
		View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

	private Context context;

	private EditText practiceCardNoET, institutionET, workAddressET;

	private TextView serviceAreaTV, majorDomainNameTV, tradeNameTV;

	private Practice practice;

	private List<Domains> domains;

	private List<Major> majors;

	private List<Major> checkedMajors;

	private List<Provices> provinces;

	private List<Trades> trades;

	private List<Trades> checkedTrades;

	private MyWheelView wheelView;

	/**
	 * Depth of the region wheel and of the index restore: 3 means province, city and district; the
	 * wheel's OK handler reacts only to levels 2 and 3.
	 */
	private int wheelLevel = 3;

	/**
	 * Wheel positions derived from serviceAreaCode so the wheel opens on the saved area; a level
	 * with no match keeps its previous value, 0 at first.
	 */
	private int provinceIndex, cityIndex, districtIndex;

	private ImageView practiceImgIV;

	/**
	 * Uploaded photo file names in the form id.ext; the grid, validation and the save request all
	 * read this list.
	 */
	private List<String> practiceImgs = new ArrayList<>();

	private GridView practiceGV;

	/**
	 * True from the start of an upload until its onFinished, and while true validateInput refuses
	 * to save.
	 */
	private boolean uploading = false;

	/**
	 * Current form values. The three text-box values are copied in by validateInput; serviceArea,
	 * serviceAreaCode, majorDomainId and tradeId change only through the pickers.
	 */
	private String practiceCardNo, institution, workAddress,
			serviceArea, serviceAreaCode, majorDomainId, tradeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_edit_prefessional_info);

		context = this;
		practiceCardNoET = (EditText) super.findViewById(R.id.practiceCardNoET);
		institutionET = (EditText) super.findViewById(R.id.institutionET);
		workAddressET = (EditText) super.findViewById(R.id.workAddressET);

		serviceAreaTV = (TextView) super.findViewById(R.id.serviceAreaTV);
		majorDomainNameTV = (TextView) super.findViewById(R.id.majorDomainNameTV);
		tradeNameTV = (TextView) super.findViewById(R.id.tradeNameTV);
		practiceImgIV = (ImageView) super.findViewById(R.id.practiceImgIV);
		practiceGV = (GridView) super.findViewById(R.id.practiceGV);
		final View contentRoot = ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);

		// The root view takes focus so that no text box gets focus, and no keyboard opens, when
		// the screen appears.
		contentRoot.setFocusable(true);
		contentRoot.setFocusableInTouchMode(true);
		contentRoot.requestFocus();

		// Touching empty space moves focus back to the root; returning false lets the touch still
		// reach the child views.
		contentRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				contentRoot.requestFocus();
				return false;
			}
		});

		// The lists must be parsed before loadPracticeInfo runs. markCheckedMajors,
		// markCheckedTrades and restoreRegionIndexes all do nothing while majors, trades or
		// provinces are still null.
		loadJsonData();
		loadPracticeInfo();
	}

	/**
	 * Reads the cached practice and selections into the fields, labels and wheel indexes, then
	 * binds the photo grid adapter.
	 */
	private void loadPracticeInfo() {
		practice = (Practice) MemoryCache.getInstance().get("practice");
		// With no cached practice, a new empty one is edited. One with an empty practice id fills
		// the form with empty values, and the image grid adapter is set either way.
		if (practice == null) {
			practice = new Practice();
		}

		// 读取用户所选的专业领域,所属行业列表
		checkedMajors = (List<Major>) MemoryCache.getInstance().get(
				"lawyerMajors");

		// Trades saved earlier, shown joined by commas and checked in the parsed trade list.
		checkedTrades = (List<Trades>) MemoryCache.getInstance().get(
				"tradeList");

		practiceCardNo = practice.getPracticeCardNo();
		institution = practice.getInstitution();
		serviceArea = practice.getServiceArea();
		serviceAreaCode = practice.getServiceAreaCode();
		majorDomainId = practice.getMajorDomainId();
		workAddress = practice.getWorkAddress();
		tradeId = practice.getTradeId();
		practiceCardNoET.setText(practiceCardNo);
		institutionET.setText(institution);

		serviceAreaTV.setText(TextUtils.isEmpty(serviceArea) ? "" : serviceArea);
		// Only leaf names are joined, through joinMajorNames, and its leading comma is dropped:
		// ",Civil,Tax" becomes "Civil,Tax".
		if (checkedMajors != null) {
			String temp = joinMajorNames("", checkedMajors);
			if (temp.startsWith(",")) {
				temp = temp.substring(1);
			}
			majorDomainNameTV.setText(temp);
			markCheckedMajors();
		}
		if (checkedTrades != null) {
			String temp = "";
			for (Trades trade : checkedTrades) {
				temp += "," + trade.getTradeName();
			}
			if (temp.startsWith(",")) {
				temp = temp.substring(1);
			}
			tradeNameTV.setText(temp);
			markCheckedTrades();
		}
		workAddressET.setText(TextUtils.isEmpty(workAddress) ? "" : workAddress);
		// The wheel's indexes are restored down to its deepest level, so it opens on the saved area.
		restoreRegionIndexes(wheelLevel);

		// Cached file names come as one comma list such as "a.jpg,b.png" and replace the list's
		// content.
		String result = (String) MemoryCache.getInstance().get("practiceImgs");
		if (!TextUtils.isEmpty(result)) {
			String[] temp = result.split(",");
			practiceImgs.clear();
			practiceImgs.addAll(Arrays.asList(temp));
		}
		practiceGV.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// One cell per photo plus an add cell while there are fewer than 3: with 2 photos
				// that is 3 cells, the last being the add button; from 3 photos on, only the first
				// 3 cells appear and none adds.
				return practiceImgs.size() < 3 ? practiceImgs.size() + 1 : 3;
			}

			@Override
			public Object getItem(int position) {
				return practiceImgs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
								ViewGroup parent) {
				// Reuses a recycled cell's ImageView through its tag holder, inflating and tagging
				// a new cell only when none is passed in.
				View view = convertView;
				ViewHolder holder = null;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.item_practice_image, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) view
							.findViewById(R.id.practiceImgIV);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				// Cells inside the list show a photo loaded by file name from the image server and
				// offer deletion; the extra cell shows the add icon and opens the photo picker.
				if (position < practiceImgs.size()) {
					String url = "http://images.example/static/uploadImg/"
							+ practiceImgs.get(position);
					Glide.with(context).load(url).into(holder.image);
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(context)
									.setMessage("是否删除该图片?")
									.setPositiveButton("删除",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Removes the photo at this cell's position and
													// redraws the grid, which brings back the add cell
													// once fewer than 3 photos remain.
													practiceImgs.remove(position);
													((BaseAdapter) practiceGV
															.getAdapter())
															.notifyDataSetChanged();
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					});
				} else {
					Glide.with(context)
							.load(R.drawable.pushphoto)
							.into(holder.image);
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PhotoPickerUtils.showPhotoPicker(v, (BaseActivity) context);
						}
					});
				}
				return view;
			}

			class ViewHolder {

				ImageView image;

			}
		});
	}

	/**
	 * Walks the tree depth-first, appending ",name" for each leaf only, since branch nodes add no
	 * name of their own. For A with children B and C, then leaf D, starting from "" the result is
	 * ",B,C,D".
	 */
	private String joinMajorNames(String result, List<Major> majors) {
		String temp = result;
		for (Major major : majors) {
			if (major.getChildren() != null && major.getChildren().size() > 0) {
				temp = joinMajorNames(temp, major.getChildren());
			} else {
				temp += "," + major.getName();
			}
		}
		return temp;
	}

	/**
	 * Splits the saved id list on commas and, for each id, searches each top-level major's tree
	 * with checkMajorById, stopping at the first tree that holds it.
	 */
	private void markCheckedMajors() {
		if (majors != null && !TextUtils.isEmpty(majorDomainId)) {
			String[] ids = practice.getMajorDomainId().split(",");
			for (String id : ids) {
				for (Major major : majors) {
					if (checkMajorById(major, id)) {break;}
				}
			}
		}
	}

	/**
	 * Each saved id is parsed as an integer and compared with each trade's id; only the first
	 * matching trade is checked.
	 */
	private void markCheckedTrades() {
		if (trades != null && !TextUtils.isEmpty(tradeId)) {
			String[] ids = practice.getTradeId().split(",");
			for (String id : ids) {
				for (Trades trade : trades) {
					if (Integer.valueOf(id) == trade.getTradeId()) {
						trade.setChecked(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * 给定一个id,与一个Major实体,判断这个Major实体或它的后代中是否有与此id一样的,
	 * 如果有,则选中它
	 */
	private boolean checkMajorById(Major t, String id) {
		if (id.equals(t.getId())) {
			t.setChecked(true);
			return true;
		} else {
			// A match on this node wins before its children are searched, and the search stops at
			// the first match in the subtree.
			if (t.getChildren() != null) {
				for (Major major : t.getChildren()) {
					if (checkMajorById(major, id)) {return true;};
				}
			}
		}
		return false;
	}

	/**
	 * Turns serviceAreaCode into wheel positions, reading each level from a prefix of the code:
	 * for "123456" at level 3 the province prefix is "12", the city "1234" and the district
	 * "123456".
	 */
	private void restoreRegionIndexes(int level) {
		if (TextUtils.isEmpty(serviceAreaCode) || provinces == null) {return;}
		String p = serviceAreaCode.substring(0, 2);
		String c = "";
		String d = "";
		// Cases fall through, so level 3 sets d, then c, then p, and level 2 sets c and p. A code
		// too short for a level leaves that prefix empty, and the search below stops above it.
		switch (level) {
			case 3:
				d = serviceAreaCode.length() >= 6 ? serviceAreaCode.substring(0, 6) : "";
			case 2:
				c = serviceAreaCode.length() >= 4 ? serviceAreaCode.substring(0, 4) : "";
			case 1:
				p = serviceAreaCode.substring(0, 2);
				break;
			default:
				c = "";
				d = "";
		}
		// Matches the province, then the city within it, then the district within that city,
		// setting each index as it matches and returning once the requested level or an empty
		// prefix is reached; a prefix with no match leaves deeper indexes unchanged.
		for (int i = 0; i < provinces.size(); i++) {
			if (p.equals(provinces.get(i).getId())) {
				provinceIndex = i;
				if (level == 1 || TextUtils.isEmpty(c)) {return;}
				for (int j = 0; j < provinces.get(i).getChild().size(); j++) {
					if (c.equals(provinces.get(i).getChild().get(j).getId())) {
						cityIndex = j;
						if (level == 2 || TextUtils.isEmpty(d)) {
							return;
						}
						for (int k = 0; k < provinces.get(i)
								.getChild().get(j).getChild().size(); k++) {
							if (d.equals(provinces.get(i)
									.getChild().get(j).getChild().get(k)
									.getId())) {
								districtIndex = k;
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the text boxes into their fields first, so the request sends what is on screen. The
	 * card-number pattern needs exactly 17 digits, the sixth and seventh being 19 or 20. At least
	 * one photo is required, and an upload in progress blocks saving.
	 */
	private boolean validateInput() {
		practiceCardNo = practiceCardNoET.getText().toString();
		institution = institutionET.getText().toString();
		workAddress = workAddressET.getText().toString();
		return new FormValidator()
				.checkNotEmpty(practiceCardNo, "请填写执业证号")
				.checkMatches(practiceCardNo,
						"^[0-9]\\d{4}((19)|(20))[0-9]\\d{9}$", "请填写正确的执业证编号")
				.checkNotEmpty(institution, "请填写执业机构")
				.checkNotEmpty(serviceArea, "请选择服务地域")
				.checkNotEmpty(majorDomainId, "请选择擅长领域")
				.checkNotEmpty(workAddress, "请输入工作地址")
				.checkNotEmpty(tradeId, "请选择所属行业")
				.checkCondition(practiceImgs.size() >= 1, "请至少上传一张执业证照片")
				.checkCondition(!uploading, "图片上传中,请稍后").isValid();
	}

	@Override
	public void onClick(final View v) {
		// Text rows focus their box and open the keyboard; picker and photo rows close the
		// keyboard before opening their popup.
		switch (v.getId()) {
			case R.id.backTV:
				finish();
				break;
			case R.id.practiceCardNoLL:
				practiceCardNoET.requestFocus();
				KeyboardUtil.showKeyboard(context, practiceCardNoET);
				break;
			case R.id.institutionLL:
				institutionET.requestFocus();
				KeyboardUtil.showKeyboard(context, institutionET);
				break;

			case R.id.serviceAreaLL:
				hideKeyboard(v);
				showRegionPicker(v);
				break;
			case R.id.majorDomainNameLL:
				hideKeyboard(v);
				showMajorPicker(v);
				break;
			case R.id.workAddressLL:
				workAddressET.requestFocus();
				KeyboardUtil.showKeyboard(context, workAddressET);
				break;
			case R.id.tradeNameLL:
				hideKeyboard(v);
				showTradePicker(v);
				break;
			case R.id.practiceImgIV:
				hideKeyboard(v);
				PhotoPickerUtils.showPhotoPicker(v, (BaseActivity) context);
				break;
			case R.id.saveTV:
				hideKeyboard(v);
				// Nothing is sent unless every check passes.
				final boolean isCheck = validateInput();
				if (isCheck) {
					// List.toString gives "[a, b]", and stripping the brackets and spaces leaves
					// "a,b". That is the same comma form loadPracticeInfo splits when it reads
					// "practiceImgs" back from the cache.
					final String param = practiceImgs.toString()
							.replace("[", "")
							.replace("]", "")
							.replace(" ", "");
					// Sends every form value in one request; the area code and the comma-joined
					// specialty and trade ids are the strings the pickers built.
					JsonRequest.create("/lawyer/interface/changer-practice-info")
							.param("lawyerId", MyApplication.getLawyer().getLawyerId())
							.param("practiceCardNo", practiceCardNo)
							.param("institution", institution)
							.param("serviceAreaCode", serviceAreaCode)
							.param("majorDomainId", majorDomainId)
							.param("workAddress", workAddress)
							.param("tradeId", tradeId)
							.param("practiceImgs", param)
							.setSuccessListener(new ActionListener() {
								boolean success;

								String message;

								@Override
								public void onAction() {
									// The edited values are copied onto the practice object, which
									// is stored in MemoryCache together with the chosen
									// specialties, trades and the photo list; the caller then gets
									// RESULT_OK.
									if (success) {
										Toast.makeText(context, "保存成功",
												Toast.LENGTH_SHORT).show();
										practice.setPracticeCardNo(practiceCardNo);
										practice.setInstitution(institution);
										practice.setMajorDomainId(majorDomainId);
										practice.setServiceArea(serviceArea);
										practice.setServiceAreaCode(serviceAreaCode);
										practice.setWorkAddress(workAddress);
										practice.setTradeId(tradeId);
										MemoryCache.getInstance().put("practice", practice);
										MemoryCache.getInstance().put("checkedMajorsList", checkedMajors);
										MemoryCache.getInstance().put("checkedTradesList", checkedTrades);

										// 存储执业证图片文件名
										MemoryCache.getInstance().put(
												"practiceImgs",
												param);
										setResult(Activity.RESULT_OK,
												getIntent());
										finish();
									} else {
										// On failure the screen stays open, so the user can retry
										// with the values still in place.
										Toast.makeText(context, "保存失败:" + message,
												Toast.LENGTH_SHORT).show();
									}
								}
							})
							.start();
				}
				break;
		}
	}

	/**
	 * Uses the view's window token; HIDE_NOT_ALWAYS does not hide a keyboard that was forced open.
	 */
	private void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reads the bundled data file and parses its four lists, the regions under the key "provices".
	 * If parsing fails partway, lists assigned before the failing key keep their values and the
	 * rest stay null, which the pickers report with a toast.
	 */
	private void loadJsonData() {
		String temp = FileUtil.readFile("data.txt");
		try {
			JSONObject json = new JSONObject(temp);
			domains = JsonUtils
					.parseList(json.getString("domains"), Domains.class);
			majors = JsonUtils.parseList(json.getString("majors"), Major.class);
			provinces = JsonUtils.parseList(json.getString("provices"), Provices.class);
			trades = JsonUtils.parseList(json.getString("trades"), Trades.class);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a wheel of up to three levels over provinces, each level's items built on demand from
	 * the selection above it.
	 */
	private void showRegionPicker(View v) {
		if (provinces == null || provinces.size() == 0) {
			Toast.makeText(context, "暂无服务地域信息", Toast.LENGTH_SHORT).show();
			return;
		}
		final AnimatedPopup popup = new AnimatedPopup(EditProfessionalInfoActivity.this);
		popup.init(context,
				new AnimatedPopup.ViewFactory() {
					@Override
					public View createContent(LayoutInflater inflater) {
						final MyWheelView wheel = new MyWheelView(context, wheelLevel,
								new MyWheelView.WheelDataProvider() {
									@Override
									public List<MyWheelView.WheelItem> getOneWheelData() {
										List<MyWheelView.WheelItem> result = new ArrayList<>();
										for (MyWheelView.WheelItem wheelItem : provinces) {
											result.add(wheelItem);
										}
										return result;
									}

									@Override
									public List<MyWheelView.WheelItem> getTwoWheelData(MyWheelView.WheelItem parent, int i) {
										List<MyWheelView.WheelItem> result = new ArrayList<>();
										// The city level takes the province by the index i, not
										// from the parent item.
										List<Provices.Child2> children = provinces.get(i).getChild();
										for (Provices.Child2 wheelItem : children) {
											result.add(wheelItem);
										}
										return result;
									}

									@Override
									public List<MyWheelView.WheelItem> getThreeWheelData(MyWheelView.WheelItem parent, int i) {
										List<MyWheelView.WheelItem> result = new ArrayList<>();
										// Districts are found by scanning every province's cities
										// for the one whose id matches the selected city.
										for (Provices p : provinces) {
											for (Provices.Child2 c : p.getChild()) {
												if (c.getId() == parent.getTwoWheelId()) {
													for (MyWheelView.WheelItem wheelItem : c.getChild()) {
														result.add(wheelItem);
													}
												}
											}
										}
										return result;
									}
								});
						wheel.getOneWheelTV().setText("省");
						wheel.getTwoWheelTV().setText("市");
						wheel.getThreeWheelTV().setText("区(县)");
						// Opens on the positions restored from the saved or last chosen code.
						wheel.setOneWheelItem(provinceIndex);
						wheel.setTwoWheelItem(cityIndex);
						wheel.setThreeWheelItem(districtIndex);
						wheel.getOkBtn().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MyWheelView.WheelItem data = wheel.getData();
								// Keeps the deepest level that has a selection: names joined with
								// "|", such as "P|C|D", and that item's code. With no district
								// chosen it falls back to the city, then to the province.
								if (wheelLevel == 3) {
									if (data.getThreeWheelId() != null) {
										serviceArea = data.getOneWheelName() + "|" + data.getTwoWheelName() + "|" + data.getThreeWheelName();
										serviceAreaCode = (String) data.getThreeWheelId();
									} else if (data.getTwoWheelId() != null) {
										serviceArea = data.getOneWheelName() + "|" + data.getTwoWheelName();
										serviceAreaCode = (String) data.getTwoWheelId();
									} else {
										serviceArea = data.getOneWheelName();
										serviceAreaCode = (String) data.getOneWheelId();
									}
								}
								if (wheelLevel == 2) {
									if (data.getTwoWheelId() != null) {
										serviceArea = data.getOneWheelName() + "|" + data.getTwoWheelName();
										serviceAreaCode = (String) data.getTwoWheelId();
									} else {
										serviceArea = data.getOneWheelName();
										serviceAreaCode = (String) data.getOneWheelId();
									}
								}
								// Derives the indexes again from the new code so the wheel reopens
								// on this choice.
								restoreRegionIndexes(wheelLevel);
								serviceAreaTV.setText(serviceArea);
								popup.dismiss();
							}
						});
						return wheel;
					}

					@Override
					public View findPopLayout(View contentRoot) {
						return contentRoot.findViewById(R.id.pop_layout);
					}
				});
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Single-choice list of domains: picking one sets majorDomainId to that domain's id and shows
	 * its name.
	 */
	private void showDomainPicker(View v) {
		if (domains == null || domains.size() == 0) {
			Toast.makeText(context, "暂无擅长领域信息", Toast.LENGTH_SHORT).show();
			return;
		}
		final List<String> names = new ArrayList<>();
		for (Domains domain : domains) {
			names.add(domain.getMajorDomainName());
		}
		StringListPopup popup = new StringListPopup(EditProfessionalInfoActivity.this, names,
				new StringListPopup.ListReadyListener() {
					@Override
					public void onListReady(final StringListPopup popup, ListView listView) {
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Domains domain = domains.get(position);
								majorDomainId = domain.getMajorDomainId();
								String domainName = names.get(position);
								majorDomainNameTV.setText(domainName);
								popup.dismiss();
							}
						});

					}
				});
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Multi-select tree of majors. Confirm replaces the selection and rebuilds majorDomainId and
	 * the label as comma lists in the same order.
	 */
	private void showMajorPicker(View v) {
		if (majors == null || majors.size() == 0) {
			Toast.makeText(context, "暂无擅长领域信息", Toast.LENGTH_SHORT).show();
			return;
		}
		TreeSelectPopup<Major> popupWindow = new TreeSelectPopup<>(context, "擅长领域", majors,
				new TreeSelectPopup.TreeSelectListener<Major>() {
					@Override
					public void onConfirm(final TreeSelectPopup popup) {
						checkedMajors = popup.getSelectedItems();
						String majorIdStr = "";
						String majorNameStr = "";
						for (Major major : checkedMajors) {
							majorIdStr += "," + major.getId();
							majorNameStr += "," + major.getName();
						}
						if (majorIdStr.startsWith(",")) {
							majorIdStr = majorIdStr.substring(1);
							majorNameStr = majorNameStr.substring(1);
						}
						majorDomainId = majorIdStr;
						majorDomainNameTV.setText(majorNameStr);
						popup.dismiss();
					}

					@Override
					public void onItemClick(TreeSelectPopup popupWindow, TextView fruit, Major item) {
						// Unchecking is local; checking sends the current selection plus the new
						// id to the server, and the item is checked only if the reply's status is
						// true.
						if (item.isChecked()) {
							item.setChecked(false);
							popupWindow.updateItemState(fruit, item);
						} else {
							List<Major> checkedItems = popupWindow.getSelectedItems();
							String checkedStr = "";
							for (Major t : checkedItems) {
								checkedStr += "," + t.getId();
							}
							checkedStr += "," + item.getId();
							if (checkedStr.startsWith(",")) {
								checkedStr = checkedStr.substring(1);
							}
							// 用户点选节点是,先更新它的状态为disable,然后向服务器请求检验其合法性
							final Major major = item;

							final String checkParams = checkedStr;
							// The node stays unclickable until the request's finish listener runs,
							// so repeated taps cannot send duplicate checks.
							fruit.setClickable(false);
							JsonRequest.create("/lawyer/interface/check-major")
									.param("majorDomainIds", checkParams)
									.setSuccessListener(new ActionListener() {
										boolean status;

										String message;

										@Override
										public void onAction() {
											if (status) {
												major.setChecked(true);
												popupWindow.updateItemState(fruit, major);
											} else {
												Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
											}
										}
									})
									.setFinishListener(new FinishListener() {
										@Override
										public void onFinish() {
											fruit.setClickable(true);
										}
									}).start();
						}
					}
				}
		);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The trade list is wrapped under one root with a fixed title, so the tree shows a single top
	 * node.
	 */
	private void showTradePicker(View v) {
		if (trades == null || trades.size() == 0) {
			Toast.makeText(context, "暂无所属行业信息", Toast.LENGTH_SHORT).show();
			return;
		}
		Trades root = new Trades() {

			@Override
			public String getFruitText() {
				return "行业";
			}

			@Override
			public List<? extends TreeView.Item> getBranch() {
				return trades;
			}
		};
		List<Trades> data = new ArrayList<>();
		data.add(root);
		TreeSelectPopup<Trades> popup = new TreeSelectPopup<>(EditProfessionalInfoActivity.this, "所属行业"
				, data, new TreeSelectPopup.TreeSelectListener<Trades>() {
			@Override
			public void onConfirm(TreeSelectPopup popup) {
				// Confirm builds tradeId and the label as comma lists in the same order, dropping
				// the leading comma.
				checkedTrades = popup.getSelectedItems();
				String tradeIdStr = "";
				String tradeNameStr = "";
				for (Trades t : checkedTrades) {
					tradeIdStr += "," + t.getTradeId();
					tradeNameStr += "," + t.getTradeName();
				}
				if (tradeIdStr.startsWith(",")) {
					tradeIdStr = tradeIdStr.substring(1);
					tradeNameStr = tradeNameStr.substring(1);
				}
				tradeId = tradeIdStr;
				tradeNameTV.setText(tradeNameStr);
				popup.dismiss();
			}

			@Override
			public void onItemClick(TreeSelectPopup popup, TextView tv, Trades item) {
				if (item.isChecked()) {
					item.setChecked(false);
					popup.updateItemState(tv, item);
				} else {
					List<Trades> checkedItems = popup.getSelectedItems();
					// At most 6 trades can be checked; a seventh is refused with a toast.
					if (checkedItems.size() >= 6) {
						Toast.makeText(context, "最多只能选择6项", Toast.LENGTH_SHORT).show();
					} else {
						item.setChecked(true);
						popup.updateItemState(tv, item);
					}
				}
			}
		});
		popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onHanlderSuccess(int requestCode, List<PhotoInfo> result) {
		PhotoInfo photoInfo = result.get(0);
		String path = photoInfo.getPhotoPath();
		uploading = true;
		ImageUploader.uploadImage(path, new ImageUploader.UploadListener() {
			@Override
			public void onLoading(long current, long total) { // 正在上传
				// Shows the loading indicator on practiceImgIV at each progress update.
				HttpRequest.showLoading(practiceImgIV);
			}

			@Override
			public void onSuccess(String path, String fileId, String extName) { // 上传成功
				// The stored name is fileId plus "." plus extName, such as "abc.jpg", the same
				// form the grid loads and the save request sends.
				practiceImgs.add(fileId + "." + extName);
				((BaseAdapter) practiceGV.getAdapter())
						.notifyDataSetChanged();
			}

			@Override
			public void onFinished() {
				uploading = false;
			}
		});
	}

	@Override
	public void onHanlderFailure(int requestCode, String errorMsg) {
	}

}
