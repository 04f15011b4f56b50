/*
 * Lists device details in a RecyclerView of AppCategoryBean groups and fills in GPU details read
 * through OpenGL. onCreate maps five category keys to icons, starts LoadInfoTask to fill
 * infoItems, and adds a GLSurfaceView with the activity as its renderer. When the GL surface is
 * created, onSurfaceCreated reads the vendor and renderer strings. updateGpuInfo then writes them
 * into the GPU group and posts a refresh.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.bean.AppCategoryBean;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoActivity extends BaseActivity implements GLSurfaceView.Renderer{

  private String gpuRenderer;
  private String gpuVendor;
  private Toolbar toolbar;
  /**
   * Raw list of AppCategoryBean entries; updateGpuInfo casts each element.
   */
  List infoItems = new ArrayList();
  RecyclerView recyclerView;
  InfoAdapter adapter;
  /**
   * Maps each category key string to its drawable resource id.
   */
  HashMap iconResources = new HashMap();
  private LoadInfoTask loadTask;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_device_info);
      recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
      recyclerView.setVisibility(View.GONE);
      iconResources.put("BASIC", R.drawable.device_basic_info);
      iconResources.put("STORAGE", R.drawable.device_storage);
      iconResources.put("CPU", R.drawable.device_cpu);
      iconResources.put("GPU", R.drawable.device_gpu);
      iconResources.put("BATTERY", R.drawable.device_battery);
      toolbar = (Toolbar) this.findViewById(R.id.toolbar);
      setupToolbar(toolbar);
      toolbar.setNavigationIcon(R.drawable.actionbar_back);
      toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
      setTitle(getString(R.string.device_info));
      // a GL surface is needed to read the GPU vendor and renderer
      GLSurfaceView glView = new GLSurfaceView(this);
      // setRenderer starts the GL thread, and the renderer callbacks below run on that thread, not
      // the UI thread.
      glView.setRenderer(this);
      ((ViewGroup) findViewById(R.id.temp_surface)).addView(glView);
      adapter = new InfoAdapter(this);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(adapter);
      loadTask = new LoadInfoTask(this);
      loadTask.execute(new Void[0]);
      EventTracker.trackEvent(this, "deviceinfo", "null");
  }
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // These strings can be read only while a GL context is current, which is why a surface view
      // is added to temp_surface.
      gpuVendor = gl.glGetString(GL10.GL_VENDOR);
      gpuRenderer = gl.glGetString(GL10.GL_RENDERER);
      updateGpuInfo();
  }
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
      
  }
  @Override
  public void onDrawFrame(GL10 gl) {
      
  }

  /**
   * Called from the GL thread. If infoItems is still empty, the GPU strings are not stored in any
   * item by this call. The GPU group's first child takes the vendor and its second the renderer,
   * so that group needs at least two children. The loop stops at the first GPU match.
   */
  final void updateGpuInfo(){
    if (infoItems != null && !infoItems.isEmpty()){
        for ( Object object:infoItems){
            AppCategoryBean item = (AppCategoryBean) object;
            if (item.key.equals("GPU")){
                AppCategoryBean.CategoryItem vendor = item.children.get(0);
                vendor.path = gpuVendor;
                AppCategoryBean.CategoryItem renderer = item.children.get(1);
                renderer.path = gpuRenderer;
                if (adapter!= null){
                    // postDelayed runs the refresh on the UI thread 1000 ms later, off the GL
                    // thread.
                    recyclerView.postDelayed(new UpdateGpuRunnable(this), 1000);
                }
                break;
            }
        }
    }
  }

  /**
   * The toolbar's back arrow: closes the screen.
   */
  static final class NavigationClickListener implements View.OnClickListener {
      final DeviceInfoActivity activity;

      NavigationClickListener(DeviceInfoActivity activity) {
          this.activity = activity;
      }

      @Override
      public void onClick(View view) {
          activity.finish();
      }
  }
}
