/*
 * A cascading province, city and county picker built from three wheels in an inflated layout. The
 * province list is loaded once from an AddressDataSource. A change on one wheel copies the chosen
 * entry into one shared AddressInfo, then asks the data source for the next level's list and
 * rebuilds that wheel. An empty child list hides the lower wheels and clears their fields. Callers
 * read the result through getAddress and react to confirmation through the exposed OK button.
 */
package com.soldario.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldario.app.R;
import com.soldario.entity.AddressInfo;
import com.soldario.entity.Provices;
import com.soldario.view.wheel.ListWheelAdapter;
import com.soldario.view.wheel.OnWheelChangedListener;
import com.soldario.view.wheel.WheelView;

import java.util.List;

public class AddressWheelView extends LinearLayout {
	private Context context;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView countyWheel;

	/**
	 * getCities and getCounties receive the shared address, already holding the new parent
	 * selection, plus that parent's index in its own list.
	 */
	public static interface AddressDataSource{
		List<AddressInfo> getProvinces();

		List<AddressInfo> getCities(AddressInfo address,int position);

		List<AddressInfo> getCounties(AddressInfo address,int position);
	}

	/**
	 * Wheel depth: 1 hides the city and county wheels and 2 hides the county wheel. The listeners
	 * load cities only at 2 or more and counties only at 3 or more, so the default of 4 uses all
	 * three.
	 */
	private int level=4;
	private Button okButton;
	/**
	 * One object that every listener changes and getAddress returns, so the caller sees the live
	 * selection, not a copy.
	 */
	private AddressInfo address=new AddressInfo();

	private List<AddressInfo> provinceList;
	private List<AddressInfo> cityList;
	private List<AddressInfo> countyList;
	private List<Provices> provinces;

	public AddressWheelView(Context context,final AddressDataSource dataSource) {
		super(context);

		init(context,dataSource);
	}

	private void init(final Context context_,final AddressDataSource dataSource) {
		this.context =context_;
		LayoutInflater.from(context_).inflate(R.layout.view_wheel, this);
		provinceWheel =(WheelView)this.findViewById(R.id.wheelcity_province);
		cityWheel=(WheelView)this.findViewById(R.id.wheelcity_city);
		countyWheel=(WheelView)this.findViewById(R.id.wheelcity_county);
		okButton=(Button)findViewById(R.id.okBtn);

		// With the default level of 4, neither case matches and all wheels stay visible.
		switch(level){
			case 1:
				cityWheel.setVisibility(View.GONE);
				countyWheel.setVisibility(View.GONE);
				break;
			case 2:
				countyWheel.setVisibility(View.GONE);
		}

		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheelView, int oldValue, int newValue) {
				// newValue indexes provinceList, so that list must be set before the wheel reports
				// its first change.
				AddressInfo ai=provinceList.get(newValue);
				address.setProvinceId(ai.getProvinceId());
				address.setProvinceName(ai.getProvinceName());

		        if (level >= 2) {
			        cityList=dataSource.getCities(address,newValue);
			        // Clearing the city and county fields keeps names from a previous province out
			        // of the result when the new one has no cities.
			        if (cityList.size() == 0) {
				        cityWheel.setVisibility(View.GONE);
				        countyWheel.setVisibility(View.GONE);
				        address.setCityId(null);
				        address.setCityName(null);
				        address.setCountyId(null);
				        address.setCountyName(null);
			        } else {
				        setupWheel(cityWheel, cityList, 2);
			        }
		        }
			}
		});

		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheelView, int oldValue, int newValue) {
				// Shows the wheel again, since a province with no cities may have hidden it
				// earlier.
				cityWheel.setVisibility(View.VISIBLE);
				AddressInfo ai=cityList.get(newValue);
				address.setCityId(ai.getCityId());
				address.setCityName(ai.getCityName());


				if(level>=3){
					countyList=dataSource.getCounties(address,newValue);
					if (countyList.size() == 0) {
						countyWheel.setVisibility(View.GONE);
						address.setCountyId(null);
						address.setCountyName(null);
					} else if (level >= 3) {
						setupWheel(countyWheel, countyList, 3);
					}
				}
			}
		});
		countyWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheelView, int oldValue, int newValue) {
				countyWheel.setVisibility(View.VISIBLE);
				AddressInfo ai=countyList.get(newValue);
				address.setCountyId(ai.getCountyId());
				address.setCountyName(ai.getCountyName());
			}
		});
		provinceWheel.setVisibleItems(5);
		cityWheel.setVisibleItems(5);
		countyWheel.setVisibleItems(5);
		// Listeners are attached before the province wheel is filled, so any change raised during
		// setup already reaches them.
		provinceList=dataSource.getProvinces();
		setupWheel(provinceWheel, provinceList, 1);
	}

	public void reset()
	{
	}

	/**
	 * Builds a new adapter for each call and passes this level, not the field, to
	 * ListWheelAdapter. The wheel then returns to its first entry.
	 */
	private void setupWheel(WheelView wheel,List<AddressInfo> list,int level ) {
		ListWheelAdapter<AddressInfo> provinceAdapter = new ListWheelAdapter<AddressInfo>(context,list,level);
		provinceAdapter.setItemResource(R.layout.item_wheel);
		provinceAdapter.setItemTextResourceId(R.id.wheelTV);
		wheel.setViewAdapter(provinceAdapter);
		wheel.setCurrentItem(0);
	}


	public AddressInfo getAddress()
	{
		return address;
	}
	public Button getOkBtn()
	{
		return okButton;
	}

	/**
	 * Each index must be valid for the list its wheel holds when that call runs, and the wheels
	 * are set from province down.
	 */
	public void setCurrentItem(int provinceIndex,int cityIndex,int countyIndex)
	{
		provinceWheel.setCurrentItem(provinceIndex);
		cityWheel.setCurrentItem(cityIndex);
		countyWheel.setCurrentItem(countyIndex);
	}
}
