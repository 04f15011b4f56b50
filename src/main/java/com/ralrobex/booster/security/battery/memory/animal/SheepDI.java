/*
 * Builds a device-information screen that shows basic, storage, CPU, GPU and battery groups in a
 * RecyclerView. A background task builds each AppCategoryBean group in turn and publishes it as
 * soon as it is ready. onProgressUpdate appends the group to infoGroups and reveals the list, and
 * onPostExecute then installs the task's own list. A GLSurfaceView with this activity as its
 * renderer reads the GL vendor and renderer strings, and updateGpuInfo copies them into the GPU
 * group's first two rows from either path. The adapter uses the position as the view type, so each
 * holder is built with exactly as many rows as its group has items.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppCategoryBean;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.SystemInfo;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SheepDI extends BaseActivity implements GLSurfaceView.Renderer {

	private Toolbar toolbar;
	private RecyclerView recyclerView;
	
	private String vendor;
	private String renderer;
	/**
	 * Shared by the task callbacks, the adapter and updateGpuInfo; the adapter reads it by
	 * position, so the order of groups here is the order on screen.
	 */
	private List<AppCategoryBean> infoGroups = new ArrayList<AppCategoryBean>();
	/**
	 * Maps a group key to its header icon. onBindViewHolder unboxes the lookup into an int, so a
	 * group key with no entry here makes that unboxing throw.
	 */
	private HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();
 
	private DeviceInfoLoadTask loadTask;
	private InfoAdapter adapter;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);
		
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Hidden until the first group is published; onProgressUpdate makes it visible.
        recyclerView.setVisibility(View.GONE);
        
        iconResIds.put("BASIC", R.drawable.device_basic_info);
        iconResIds.put("STORAGE", R.drawable.device_storage);
        iconResIds.put("CPU", R.drawable.device_cpu);
        iconResIds.put("GPU", R.drawable.device_gpu);
        iconResIds.put("BATTERY", R.drawable.device_battery);
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        setTitle(getString(R.string.device_info));

        // Offscreen GL surface used only to read the GPU vendor and renderer strings
        final GLSurfaceView glView = new GLSurfaceView(this);
        // Once the view is attached and its surface exists, GLSurfaceView calls onSurfaceCreated
        // on this activity.
        glView.setRenderer(this);
        ((ViewGroup)findViewById(R.id.temp_surface)).addView(glView);
        
        
        // The adapter is in place before the task starts, so every progress update has an adapter
        // to notify.
        adapter = new InfoAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        
        
        loadTask = new DeviceInfoLoadTask();
        loadTask.execute(new Void[0]);
        
        EventTracker.logPageView(this, "deviceinfo", "null");
	}
	
	/**
	 * Builds the groups one after another and publishes each group right after adding it to the
	 * local list, so the screen fills in stage by stage and the returned list holds the same
	 * objects in the same order.
	 */
	private final class DeviceInfoLoadTask extends OmAsyncTask {
    	
    	@Override
    	protected Object doInBackground(Object[] params) {
    		List<AppCategoryBean> groups = new ArrayList<AppCategoryBean>();
    		
    		Context context = SheepDI.this;
    		Resources resources;
    		
    		AppCategoryBean group;
    		AppCategoryBean.CategoryItem item;
    		
    		/*** BASIC INFO ***/
    		resources = context.getResources();
    		
    		group = new AppCategoryBean();
    		group.key = "BASIC";
    		group.title = resources.getString(R.string.basic_info);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.brand);
    		item.path = android.os.Build.BRAND;
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.model);
    		item.path = android.os.Build.MODEL;
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.android);
    		item.path = android.os.Build.VERSION.RELEASE;
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.resolution);
    		item.path = SystemInfo.getScreenResolution(context);
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.camera);
    		int[] cameraResolutions = SystemInfo.getCameraResolutions();
    		// The first two entries are joined as text, e.g. {13, 5} gives "13 Mega Pixels/5 Mega
    		// Pixels".
    		item.path = cameraResolutions[0] + " Mega Pixels/" + cameraResolutions[1] + " Mega Pixels";
    		group.children.add(item);
    		
    		groups.add(group);
    		publishProgress(new AppCategoryBean[]{group});
    		
    		
    		/*** STORAGE INFO ***/
    		group = SystemInfo.getStorageInfo(SheepDI.this);
    		groups.add(group);
    		publishProgress(new AppCategoryBean[]{group});
    		
    		
    		/*** CPU INFO ***/
    		boolean error = false;
    		group = null;
    		Map<String, String> cpuInfo = SystemInfo.getCpuInfo(context);
    		// With a null or empty map, no CPU group is published or returned, and the list simply
    		// has one group fewer.
    		if (cpuInfo != null && !cpuInfo.isEmpty()) {
    			resources = context.getResources();
    			group = new AppCategoryBean();
        		group.key = "CPU";
        		group.title = "CPU";
        		
        		item = new AppCategoryBean.CategoryItem();
        		item.label = "CPU " + resources.getString(R.string.model);
        		item.path = cpuInfo.get("Hardware");
        		group.children.add(item);
        		
        		item = new AppCategoryBean.CategoryItem();
        		item.label = resources.getString(R.string.cores);
        		// The "processor" value plus one gives the core count, e.g. "7" becomes "8"; a
        		// missing or non-numeric value makes Integer.valueOf throw.
        		item.path = String.valueOf(Integer.valueOf(cpuInfo.get("processor")) + 1);
        		group.children.add(item);
        		
        		item = new AppCategoryBean.CategoryItem();
        		item.label = resources.getString(R.string.clock_range);
        		// Both values are joined as given, e.g. "300 - 1800"; a missing key shows up as
        		// the text "null".
        		item.path = cpuInfo.get("min_freq") + " - " + cpuInfo.get("max_freq");
        		group.children.add(item);
    		} else {
    			error = true;
    		}
    		if (!error) {
    			groups.add(group);
    			publishProgress(new AppCategoryBean[]{group});
    		}
    		
    		
    		/*** GPU INFO ***/
    		resources = SheepDI.this.getResources();
    		// The "??" values are placeholders. updateGpuInfo overwrites rows 0 and 1 with the
    		// vendor and renderer strings, so these two rows must stay first and in this order.
    		group = new AppCategoryBean();
    		group.key = "GPU";
    		group.title = "GPU";
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = "OEM";
    		item.path = "??";
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.version);
    		item.path = "??";
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.clock_speed);
    		String speed = SystemInfo.readFileContents("/sys/class/kgsl/kgsl-3d0/gpuclk");
    		// Empty or null contents give "N/A MHZ"; otherwise the number is divided by 1,000,000
    		// with integer division, e.g. "450000000" gives "450MHZ".
    		item.path = TextUtils.isEmpty(speed) ? "N/A MHZ" : (Long.valueOf(speed).longValue() / 1000000L + "MHZ");
    		group.children.add(item);

    		groups.add(group);
    		publishProgress(new AppCategoryBean[]{group});
    		
    		
    		/*** BATTERY INFO ***/
    		resources = context.getResources();
    		group = new AppCategoryBean();
    		group.key = "BATTERY";
    		group.title = resources.getString(R.string.battery);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.battery_level);
    		StringBuilder result = new StringBuilder();
    		// With a null receiver, registerReceiver registers nothing and returns the last sticky
    		// ACTION_BATTERY_CHANGED intent.
    		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // 50 is shown when level or scale is missing. Otherwise, for example, level 37 and
            // scale 100 give 37.0, shown as "37%".
            float batteryPct = 50;
            if (level != -1 && scale != -1) {
    			batteryPct = (float) level / (float) scale * 100;
    		}
    		item.path = result.append(Float.valueOf(batteryPct).intValue()).append("%").toString();
    		group.children.add(item);
    		
    		item = new AppCategoryBean.CategoryItem();
    		item.label = resources.getString(R.string.temperature);
    		float temp = 0;
    		Intent batteryTempIntent = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // The extra is in tenths of a degree Celsius, with 0 when it is missing. For example,
            // 315 gives 31.5, shown as "31°C / 88°F" after truncation (31.5 × 1.8 + 32 = 88.7).
            temp = batteryTempIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0)/10.0f;
            item.path = String.valueOf(Float.valueOf(temp).intValue() + "\u00b0C / " + Float.valueOf(temp * 1.8f + 32).intValue() +"\u00b0F");
    		group.children.add(item);
    		
    		groups.add(group);
    		publishProgress(new AppCategoryBean[]{group});
    		
    		
    		return groups;
    	}
    	
    	@Override
    	protected void onProgressUpdate(Object[] values) {
    		// Each publishProgress call carries one group, so only the first element is read.
    		AppCategoryBean[] groups = (AppCategoryBean[]) values;
    		if (groups != null && groups.length > 0) {
    			infoGroups.add(groups[0]);
    			if (recyclerView.getVisibility() != View.VISIBLE) {
        			recyclerView.setVisibility(View.VISIBLE);
        		}
    			// A full refresh is used because the view types, which equal positions, shift as
    			// groups are added.
    			adapter.notifyDataSetChanged();
    		}
    	}
    	
    	@SuppressWarnings({ "unchecked" })
		@Override
    	protected void onPostExecute(Object result) {
    		List<AppCategoryBean> groups = (List<AppCategoryBean>) result;
    		if (null != groups && groups.size() > 0) {
    			// The task's list holds the same group objects in the same order as the ones
    			// appended during progress, so the rows on screen stay the same; the GPU strings
    			// are then applied if the surface has already reported them.
    			infoGroups = groups;
    			updateGpuInfo();
    		}
    	}
    	
    }
	
	/**
	 * Inflates one label/value row per group item when the holder is created, so binding only
	 * fills in text and never adds views.
	 */
	private final class InfoViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemRoot;
		TextView titleView;
		ImageView iconView;
		
		List<RelativeLayout> rows = new ArrayList<RelativeLayout>();
		
		public InfoViewHolder(View itemView, int itemCount) {
			super(itemView);
			
			itemRoot = (LinearLayout) itemView.findViewById(R.id.item_root);
			titleView = (TextView) itemRoot.findViewById(R.id.title);
			iconView = (ImageView) itemRoot.findViewById(R.id.icon);
			
			RelativeLayout row = null;
			
			for (int i = 0; i < itemCount; i++) {
				row = (RelativeLayout) getLayoutInflater().inflate(R.layout.device_info_list_item_meta, null);
				View divider = row.findViewById(R.id.divider);
				// Only the last row hides its divider; for example, with 3 items, rows 0 and 1
				// show one.
				if (i == itemCount - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				rows.add(row);
				itemRoot.addView(row);
			}
			
		}
		
	}
	
	private final class InfoAdapter extends RecyclerView.Adapter {
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			InfoViewHolder holder = (InfoViewHolder) viewHolder;
			AppCategoryBean group = infoGroups.get(position);
			
			holder.titleView.setText(group.title);
			
			int resId = iconResIds.get(group.key);
			// A non-positive id leaves whatever icon the layout or an earlier bind put there.
			if (resId > 0) {
				holder.iconView.setImageResource(resId);
			}
			
			RelativeLayout item = null;
			AppCategoryBean.CategoryItem info = null;
			
			// The row count was taken from the group at this same position, so children.get(i)
			// stays within bounds while the group's size does not change.
			for (int i = 0; i < holder.rows.size(); i++) {
				item = holder.rows.get(i);
				info = group.children.get(i);

				TextView nameTv = (TextView) item.findViewById(R.id.name);
				TextView valueTv = (TextView) item.findViewById(R.id.value);

				nameTv.setText(info.label);
				valueTv.setText(info.path);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View itemView = getLayoutInflater().inflate(R.layout.device_info_list_item, null);
				// The view type is the position, so each holder gets one row per item of its group
				int rowCount = infoGroups.get(viewType).children.size();
				return new InfoViewHolder(itemView, rowCount);
		}
		
		@Override
		public int getItemViewType(int position) {
			// Giving each position its own type keeps RecyclerView from binding a holder built for
			// one group's row count to another group.
			return position;
		}

		@Override
		public int getItemCount() {
			return infoGroups.size();
		}

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Either order against onPostExecute ends with the strings applied, because both paths
		// call updateGpuInfo. It runs on the UI thread, which alone reads and changes the groups.
		vendor = gl.glGetString(GL10.GL_VENDOR);
		renderer = gl.glGetString(GL10.GL_RENDERER);
		// GLSurfaceView calls this on its rendering thread, so the update is posted rather than
		// run here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateGpuInfo();
			}
		});
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
	}
	
	/**
	 * Finds the first group keyed "GPU" and overwrites its first two rows, then refreshes the list
	 * after 1000 ms. Does nothing while there are no groups. If it runs before the GL strings
	 * arrive, it writes null into both rows, and the later call from onSurfaceCreated fills them
	 * in.
	 */
	private void updateGpuInfo() {
		if (null == infoGroups || infoGroups.isEmpty()) {
			return;
		}
		for (AppCategoryBean group : infoGroups) {
			if (group.key.equals("GPU")) {
				group.children.get(0).path = vendor;
				group.children.get(1).path = renderer;
				
				if (adapter != null) {
					recyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 1000);
				}
				// Only the first GPU group is updated.
				break;
			}
		}
	}

	
}
